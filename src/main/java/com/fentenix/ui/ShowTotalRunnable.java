/*
 * Sets predictLayout to VISIBLE, the same layout and state that ShowPredictRunnable sets.
 */
package com.fentenix.ui;

import android.view.View;

/**
 * Shows the total price to pay.
 */
final class ShowTotalRunnable implements Runnable {
    final NoCardPayView view;

    ShowTotalRunnable(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.predictLayout.setVisibility(View.VISIBLE);
    }
}
