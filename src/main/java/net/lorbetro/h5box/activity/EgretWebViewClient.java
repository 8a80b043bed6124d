/*
 * Web view client for the game activity that keeps the default WebViewClient behaviour. It only
 * adds log lines when a page finishes loading or a load error is reported.
 */
package net.lorbetro.h5box.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lorbetro.h5box.util.Logger;

class EgretWebViewClient extends WebViewClient {

    final EgretGameActivity activity;
    EgretWebViewClient(EgretGameActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log("result","onPageFinished");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning the base result leaves link handling to the WebView's default.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log("result","onReceivedError");
    }

}
