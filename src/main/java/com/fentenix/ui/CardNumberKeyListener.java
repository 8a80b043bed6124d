/*
 * Limits the card number field to ASCII digits and asks for a numeric keyboard.
 */
package com.fentenix.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Prepaid phone card numbers: digits only.
 */
final class CardNumberKeyListener extends NumberKeyListener {
    final NoCardPayView view;

    CardNumberKeyListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    protected final char[] getAcceptedChars() {
        // NumberKeyListener drops any key that is not one of these ten characters.
        return "0123456789".toCharArray();
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }
}
