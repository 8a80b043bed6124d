/*
 * On dismiss, posts RestoreWindowRunnable to the activity's UI thread to undo the dimming, then
 * forwards the event to the dialog's own dismiss listener if one is set.
 */
package net.lorbetro.h5box.view;

import android.content.DialogInterface;

class PayDialogDismissListener implements DialogInterface.OnDismissListener {
    final PayDialog owner;

    PayDialogDismissListener(PayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.activity.runOnUiThread(new RestoreWindowRunnable(this));

        if (owner.dismissListener != null) {
            owner.dismissListener.onDismiss(dialog);
        }
    }
}
