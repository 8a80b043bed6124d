/*
 * Calls PayProvider.pay off the main thread with the order, token, card and SMS code, then gives
 * the Boolean result to the dispatcher's payment on the main thread.
 */
package com.zenbevio.pay.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.zenbevio.pay.sdk.model.CardInfo;
import com.zenbevio.pay.sdk.provider.PayProvider;

/**
 * Sends a card payment to the provider in the background and hands the result to the payment.
 */
final class PayTask extends AsyncTask<Void, Void, Boolean> {
    final PaymentDispatcher dispatcher;
    private final Context context;
    private final String payOrder;
    private final String token;
    private final CardInfo cardInfo;
    private final String smsCode;

    PayTask(PaymentDispatcher dispatcher, Context context, String payOrder, String token, CardInfo cardInfo, String smsCode) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.payOrder = payOrder;
        this.token = token;
        this.cardInfo = cardInfo;
        this.smsCode = smsCode;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // doInBackground runs on a worker thread, so the provider call can block without freezing
        // the UI.
        return PayProvider.pay(this.context, this.payOrder, this.token, this.cardInfo, this.smsCode);
    }

    @Override
    protected final void onPostExecute(Boolean paid) {
        // onPostExecute runs on the main thread, so the payment's listener is called there.
        this.dispatcher.payment.onPayResult(paid);
    }
}
