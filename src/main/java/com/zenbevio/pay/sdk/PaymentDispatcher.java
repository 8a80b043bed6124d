/*
 * Hands payment and SMS requests to background tasks, giving each task this dispatcher plus the
 * payment object's context, order and token. Every pay call starts a task, while SMS sending is
 * throttled by a timestamp shared by all payment objects.
 */
package com.zenbevio.pay.sdk;

import android.os.SystemClock;

import com.zenbevio.pay.sdk.model.CardInfo;

final class PaymentDispatcher implements PaymentHandler {
    final AbstractPayment payment;

    PaymentDispatcher(AbstractPayment abstractPayment) {
        this.payment = abstractPayment;
    }

    @Override
    public final void pay(CardInfo cardInfo, String smsCode) {
        new PayTask(this, this.payment.mContext, this.payment.mPayOrder, this.payment.mToken, cardInfo, smsCode).execute(new Void[0]);
    }

    @Override
    public final void sendSms(String orderNo, String cardNo) {
        // elapsedRealtime counts from boot, so changing the wall clock cannot reopen the window,
        // and a stored 0 means no SMS yet. Example: a send at 10000 ms blocks later calls until
        // 70000 ms, and a blocked call does nothing.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // At most one SMS request per minute
        if (AbstractPayment.lastSendSmsTime == 0 || elapsedRealtime - AbstractPayment.lastSendSmsTime >= 60000) {
            AbstractPayment.lastSendSmsTime = SystemClock.elapsedRealtime();
            new SmsTask(this, this.payment.mContext, this.payment.mPayOrder, this.payment.mToken, orderNo, cardNo).execute(new Void[0]);
        }
    }
}
