/*
 * On a top-up, turns the typed value into the predicted amount shown to the user; on other
 * payments the field's changes are ignored.
 */
package com.fentenix.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * On a top-up, shows what the typed game card value (yuan) will bring.
 */
final class CardValueWatcher implements TextWatcher {
    final NoCardPayView view;

    CardValueWatcher(NoCardPayView view) {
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
        if (this.view.isRecharge) {
            String value = s.toString().trim();
            // A blank or spaces-only field clears the prediction instead of being parsed.
            if (TextUtils.isEmpty(value)) {
                this.view.showPredictValue("");
            } else {
                // The value is multiplied by 100 before it is shown, so typing 5 shows 500.
                this.view.showPredictValue(Integer.toString(Integer.parseInt(value) * 100));
            }
        }
    }
}
