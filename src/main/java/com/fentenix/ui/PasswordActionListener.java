/*
 * The password field's keyboard action key hides the soft keyboard instead of moving focus on.
 */
package com.fentenix.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The keyboard's action key on the password closes the keyboard.
 */
final class PasswordActionListener implements TextView.OnEditorActionListener {
    final NoCardPayView view;

    PasswordActionListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) this.view.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the field that fired the action tells the system whose keyboard to
        // close; returning true consumes the action.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }
}
