/*
 * Sets the activity window back to full opacity, undoing DimWindowRunnable's 0.4; it is posted to
 * the UI thread when the dialog is dismissed.
 */
package net.lorbetro.h5box.view;

import android.view.WindowManager;

class RestoreWindowRunnable implements Runnable {
    final PayDialogDismissListener owner;

    RestoreWindowRunnable(PayDialogDismissListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams lp = owner.owner.activity.getWindow()
                .getAttributes();
        lp.alpha = 1f;
        owner.owner.activity.getWindow().setAttributes(lp);
    }
}
