/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayLauncher, which sends a card
 * payment to the provider. There is no provider: the payment gets SDKApi's answer ("not paid", code 1002, unless a
 * test has set another) on the main looper.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.pay.mobile.model.entity.PayParams;
import com.fentenix.pay.mobile.model.entity.PriceInfo;

public class PayLauncher {
    public static void launch(Activity activity, boolean isRecharge, int payType, PriceInfo priceInfo, PayParams payParams,
                              int rechargeAmount, IPayResultCallback callback, String cardNumber, String password,
                              String operatorCode, String faceValue) {
        SDKApi.answerPayment(callback);
    }
}
