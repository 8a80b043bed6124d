/*
 * Dims the dialog's host activity window to 0.4 opacity when run; PayDialogShowListener posts it
 * to the UI thread when the dialog shows.
 */
package net.lorbetro.h5box.view;

import android.view.WindowManager;

class DimWindowRunnable implements Runnable {
    final PayDialogShowListener owner;

    DimWindowRunnable(PayDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams lp = owner.owner.activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        owner.owner.activity.getWindow().setAttributes(lp);
    }
}
