/*
 * WebView client for the game page. A finished load reports the game start to the activity, errors
 * are only logged, and URL loading keeps the default behaviour.
 */
package net.lorbetro.h5box.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lorbetro.h5box.util.Logger;

class GameWebViewClient extends WebViewClient {
	final GameActivity owner;
	
	GameWebViewClient(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// Runs on each onPageFinished, so a reload calls reportGameStart again.
		owner.reportGameStart();
		Logger.info("result", "onPageFinished");
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.info("result", "onReceivedError");
	}
}
