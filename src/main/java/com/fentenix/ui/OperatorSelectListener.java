/*
 * Records the index of the picked operator and shows its label; when payType is 2, it also
 * rebuilds the face value list for that operator.
 */
package com.fentenix.ui;

import android.content.DialogInterface;

/**
 * An operator picked in the chooser: shown, and for phone cards its face values replace the old ones, the first
 * one selected.
 */
final class OperatorSelectListener implements DialogInterface.OnClickListener {
    final NoCardPayView view;

    OperatorSelectListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.view.selectedOperator = which;
        this.view.keyTypeText.setText(this.view.operatorLabels.get(which));
        if (this.view.payType == 2) {
            this.view.faceValues.clear();
            // operatorKeys and operatorLabels share indexes with the chooser, so which picks the
            // matching key.
            this.view.faceValues.addAll(this.view.filterFaceValues(this.view.operatorKeys.get(which)));
            // filterFaceValues must return at least one value, because entry 0 is read straight
            // after and becomes the selection.
            this.view.selectedFaceValue = 0;
            this.view.showFaceValue(this.view.faceValues.get(0));
            if (this.view.isRecharge) {
                this.view.showPredictValue(this.view.faceValues.get(0));
            }
        }
        dialog.dismiss();
    }
}
