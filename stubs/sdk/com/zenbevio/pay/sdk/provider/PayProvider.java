/*
 * Stand-in for the card pay provider behind com.zenbevio.pay.sdk (its pay and SMS-code requests). There is no
 * provider: a payment is never made and no SMS code is sent.
 */
package com.zenbevio.pay.sdk.provider;

import android.content.Context;

import com.zenbevio.pay.sdk.model.CardInfo;

public class PayProvider {
    /** Pays the order with the card; true when paid. */
    public static boolean pay(Context context, String payOrder, String token, CardInfo cardInfo, String smsCode) {
        return false;
    }

    /** Asks for the SMS code of the order; true when sent. */
    public static boolean sendSms(Context context, String payOrder, String token, String orderNo, String cardNo) {
        return false;
    }
}
