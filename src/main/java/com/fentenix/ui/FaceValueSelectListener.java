/*
 * Stores the index of the picked face value and updates its display, and on a top-up the
 * prediction as well, before it closes the chooser.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

/**
 * A face value picked in the chooser: shown, and on a top-up what it brings.
 */
final class FaceValueSelectListener implements DialogInterface.OnClickListener {
    final NoCardPayView view;

    FaceValueSelectListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes faceValues, so the chooser must list the values in the same order.
        this.view.selectedFaceValue = which;
        String faceValue = this.view.faceValues.get(which);
        this.view.showFaceValue(faceValue);
        if (this.view.isRecharge) {
            this.view.showPredictValue(faceValue);
        }
        dialog.dismiss();
    }
}
