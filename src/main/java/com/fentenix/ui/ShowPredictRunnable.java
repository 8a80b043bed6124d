/*
 * Sets predictLayout to VISIBLE, undoing HidePredictRunnable; both act only on that one layout.
 */
package com.fentenix.ui;

import android.view.View;

/**
 * Shows the top-up prediction.
 */
final class ShowPredictRunnable implements Runnable {
    final NoCardPayView view;

    ShowPredictRunnable(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.predictLayout.setVisibility(View.VISIBLE);
    }
}
