/*
 * Base for card payments: subclasses get each request's outcome through the two result hooks, and
 * the static SMS timestamp is shared by every payment in the process.
 */
package com.zenbevio.pay.sdk;

import android.content.Context;

/**
 * A card payment of one order: its context, order and token, and the results of its pay and SMS requests.
 */
public abstract class AbstractPayment {
    /** Elapsed-realtime of the last SMS request, 0 before the first. */
    static long lastSendSmsTime;

    /**
     * This class sets none of these fields; the subclass constructor fills them in.
     */
    protected Context mContext;
    protected String mPayOrder;
    protected String mToken;

    /** The result of a pay request: true when paid. */
    protected abstract void onPayResult(boolean paid);

    /** The result of an SMS request: true when the code was sent. */
    protected abstract void onSmsResult(boolean sent);
}
