/*
 * Wraps one order's card payment: requests go to a PaymentDispatcher built with this payment, and
 * each result comes back through the overridden hooks to the listener.
 */
package com.zenbevio.pay.sdk;

import android.content.Context;

import com.zenbevio.pay.sdk.model.CardInfo;

/**
 * A bank card payment of one order: asks for the SMS code (at most once a minute) and pays with the card and code;
 * the listener hears both results.
 */
public class CardPayment extends AbstractPayment {

    /** The results of a payment's requests. */
    public interface Listener {
        void onPaid(boolean paid);

        void onSmsSent(boolean sent);
    }

    /**
     * The dispatcher gets this instance so results can come back to it; it is created during field
     * initialization, before the constructor body sets the context, order and token.
     */
    private final PaymentHandler handler = new PaymentDispatcher(this);
    private final Listener listener;

    public CardPayment(Context context, String payOrder, String token, Listener listener) {
        this.mContext = context;
        this.mPayOrder = payOrder;
        this.mToken = token;
        this.listener = listener;
    }

    public void sendSms(String orderNo, String cardNo) {
        handler.sendSms(orderNo, cardNo);
    }

    public void pay(String cardNo, String smsCode) {
        // pay wraps the card number in a CardInfo for the handler, while sendSms passes the number
        // as it is.
        handler.pay(new CardInfo(cardNo), smsCode);
    }

    @Override
    protected void onPayResult(boolean paid) {
        listener.onPaid(paid);
    }

    @Override
    protected void onSmsResult(boolean sent) {
        listener.onSmsSent(sent);
    }
}
