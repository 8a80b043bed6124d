/*
 * Handles the card number field's keyboard action key by moving focus on to the password field.
 */
package com.fentenix.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key on the card number moves on to the password.
 */
final class CardNumberActionListener implements TextView.OnEditorActionListener {
    final NoCardPayView view;

    CardNumberActionListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.view.passwordEdit.requestFocus();
        // Returning true consumes the action, so the keyboard's default handling for it does not
        // run.
        return true;
    }
}
