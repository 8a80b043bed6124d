/*
 * Forwards WebView load progress to the game activity, skipping updates while the progress view is
 * hidden or the game is launching.
 */
package net.lorbetro.h5box.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class EgretWebChromeClient extends WebChromeClient {

    final EgretGameActivity activity;
    EgretWebChromeClient(EgretGameActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (!activity.progressVisible || activity.launching) {
            return;
        }

        activity.progressValue = newProgress;
        // Dropping any queued run first means a burst of updates leaves at most one pending
        // progressRunnable.
        activity.progressLayout.removeCallbacks(activity.progressRunnable);
        activity.progressLayout.post(activity.progressRunnable);
    }
}
