/*
 * Calls PayProvider.sendSms off the main thread with the order, token, order number and card
 * number, then passes the Boolean result to the dispatcher's payment.
 */
package com.zenbevio.pay.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.zenbevio.pay.sdk.provider.PayProvider;

/**
 * Asks the provider in the background to send the order's SMS code and hands the result to the payment.
 */
final class SmsTask extends AsyncTask<Void, Void, Boolean> {
    final PaymentDispatcher dispatcher;
    private final Context context;
    private final String payOrder;
    private final String token;
    private final String orderNo;
    private final String cardNo;

    SmsTask(PaymentDispatcher dispatcher, Context context, String payOrder, String token, String orderNo, String cardNo) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.payOrder = payOrder;
        this.token = token;
        this.orderNo = orderNo;
        this.cardNo = cardNo;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // The provider call runs on a worker thread and may block.
        return PayProvider.sendSms(this.context, this.payOrder, this.token, this.orderNo, this.cardNo);
    }

    @Override
    protected final void onPostExecute(Boolean sent) {
        // AsyncTask delivers this on the main thread, so the payment's SMS hook runs there.
        this.dispatcher.payment.onSmsResult(sent);
    }
}
