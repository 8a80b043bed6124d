/*
 * Stand-in for the pay SDK's com.fentenix.mpay.ifmgr.IPayResultCallback: the result of a payment
 * (1001 paid, 1003 cancelled, 1004 pending, any other code not paid), its signature and a description.
 */
package com.fentenix.mpay.ifmgr;

public interface IPayResultCallback {
    void onPayResult(int code, String signValue, String resultInfo);
}
