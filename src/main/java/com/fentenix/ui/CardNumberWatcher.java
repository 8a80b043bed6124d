/*
 * Regroups the card number after every edit: it strips all spaces, then puts one back before every
 * fourth digit.
 */
package com.fentenix.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the card number in groups of four digits; the spaces are removed again on submit.
 */
final class CardNumberWatcher implements TextWatcher {
    final NoCardPayView view;

    CardNumberWatcher(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); ++i) {
            // A space goes before index 4, 8, 12 and so on, and never at the start, so "12345678"
            // becomes "1234 5678".
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        String text = grouped.toString();
        // setText fires this watcher again; the second pass finds the text already grouped and
        // stops, which keeps the callback from looping.
        if (!text.equals(s.toString())) {
            this.view.cardNumberEdit.setText(text);
            // The cursor is moved to the end because setText does not keep the old cursor
            // position.
            this.view.cardNumberEdit.setSelection(this.view.cardNumberEdit.getText().length());
        }
    }
}
