/*
 * Holds the payment details taken when the dialog was built and passes them, unchanged, to
 * startPay once the user confirms.
 */
package com.fentenix.ui;

import android.view.View;

import com.fentenix.ui.widget.ConfirmDialog;

/**
 * Confirming that a face value above the price may be paid: closes the dialog and pays with the card.
 */
final class ConfirmPayListener implements View.OnClickListener {
    final NoCardPayView view;
    final ConfirmDialog dialog;
    /**
     * These values are captured once, so edits made to the form after the dialog opens do not
     * change what is paid.
     */
    final String operatorCode;
    final int faceValue;
    final String cardNumber;
    final String password;

    ConfirmPayListener(NoCardPayView view, ConfirmDialog dialog, String operatorCode, int faceValue, String cardNumber, String password) {
        this.view = view;
        this.dialog = dialog;
        this.operatorCode = operatorCode;
        this.faceValue = faceValue;
        this.cardNumber = cardNumber;
        this.password = password;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.view.startPay(this.operatorCode, this.faceValue, this.cardNumber, this.password);
    }
}
