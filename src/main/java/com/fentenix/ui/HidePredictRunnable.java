/*
 * Sets predictLayout to GONE, which also frees the space it took in the layout.
 */
package com.fentenix.ui;

import android.view.View;

/**
 * Hides the top-up prediction.
 */
final class HidePredictRunnable implements Runnable {
    final NoCardPayView view;

    HidePredictRunnable(NoCardPayView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.predictLayout.setVisibility(View.GONE);
    }
}
