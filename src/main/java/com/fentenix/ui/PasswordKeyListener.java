/*
 * Limits the password to ASCII letters and digits and asks for a masked text keyboard.
 */
package com.fentenix.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Card passwords: digits and letters.
 */
final class PasswordKeyListener extends NumberKeyListener {
    final NoCardPayView view;

    PasswordKeyListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    protected final char[] getAcceptedChars() {
        return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }

    @Override
    public final int getInputType() {
        // The password variation makes the field hide the characters as they are typed.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
