/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayLauncher, which sends a card
 * payment to the provider. There is no provider: every card payment answers "not paid" (code 1002) on the main
 * looper.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.pay.mobile.model.entity.PayParams;
import com.fentenix.pay.mobile.model.entity.PriceInfo;

public class PayLauncher {
    public static void launch(Activity activity, boolean isRecharge, int payType, PriceInfo priceInfo, PayParams payParams,
                              int rechargeAmount, final IPayResultCallback callback, String cardNumber, String password,
                              String operatorCode, String faceValue) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(1002, null, "未支付");
            }
        });
    }
}
