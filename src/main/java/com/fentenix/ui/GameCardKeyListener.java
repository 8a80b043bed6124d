/*
 * Limits game card input to ASCII letters and digits on a plain text keyboard; NumberKeyListener
 * drops any other key.
 */
package com.fentenix.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Game card numbers: digits and letters.
 */
final class GameCardKeyListener extends NumberKeyListener {
    final NoCardPayView view;

    GameCardKeyListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    protected final char[] getAcceptedChars() {
        return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }

    @Override
    public final int getInputType() {
        // The plain text class lets the keyboard offer letters as well as digits.
        return InputType.TYPE_CLASS_TEXT;
    }
}
