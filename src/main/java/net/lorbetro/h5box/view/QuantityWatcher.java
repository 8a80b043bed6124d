/*
 * Copies the quantity field's text into the dialog's quantity on every edit, treating empty text
 * as 0, then calls clampQuantity(false).
 */
package net.lorbetro.h5box.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class QuantityWatcher implements TextWatcher {
    final PayDialog owner;

    QuantityWatcher(PayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            // Integer.valueOf throws NumberFormatException for text that isn't a decimal int, such
            // as a value above 2147483647.
            owner.quantity = Integer.valueOf(s.toString());
            owner.clampQuantity(false);
        } else {
            owner.quantity = 0;
            owner.clampQuantity(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
