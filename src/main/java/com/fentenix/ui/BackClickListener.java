/*
 * Sends the back click to the host activity's onBackPressed, so the view's context must be an
 * Activity or the cast fails.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's back button: leaves the card payment as the back key does.
 */
final class BackClickListener implements View.OnClickListener {
    final NoCardPayView view;

    BackClickListener(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        ((Activity) this.view.context).onBackPressed();
    }
}
