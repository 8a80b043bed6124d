/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.model.entity.PayParams: one pay type's settings
 * (type 2 = prepaid phone card, else game card; fee rate in percent; price rate in percent of the price).
 */
package com.fentenix.pay.mobile.model.entity;

public class PayParams {
    public int payType = 2;
    public String title = "";
    public String feeRate = "0";
    public int priceRate = 100;
    public int walletMode;

    public int getPayType() {
        return payType;
    }
}
