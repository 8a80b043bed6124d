/*
 * Feeds the WebView's page-load percentage into the game progress animation while the progress
 * view is visible, and logs each value.
 */
package net.lorbetro.h5box.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.lorbetro.h5box.util.Logger;

class GameWebChromeClient extends WebChromeClient {
	final GameActivity owner;
	
	GameWebChromeClient(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(owner.progressVisible){
			// The value becomes the animation target; replacing the pending tick makes
			// GameProgressRunnable step toward it from the bar's current value.
			owner.progressValue = newProgress;
			owner.progressLayout.removeCallbacks(owner.progressRunnable);
			owner.progressLayout.post(owner.progressRunnable);
		}
		
		Logger.info("result", "onProgressChanged: " + newProgress);
	}
}
