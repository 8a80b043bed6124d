/*
 * When the dialog shows, posts DimWindowRunnable to the activity's UI thread to dim the window
 * behind it, then forwards the event to the dialog's show listener if one is set.
 */
package net.lorbetro.h5box.view;

import android.content.DialogInterface;

class PayDialogShowListener implements DialogInterface.OnShowListener {
    final PayDialog owner;

    PayDialogShowListener(PayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        owner.activity.runOnUiThread(new DimWindowRunnable(this));

        if (owner.showListener != null) {
            owner.showListener.onShow(dialog);
        }
    }
}
