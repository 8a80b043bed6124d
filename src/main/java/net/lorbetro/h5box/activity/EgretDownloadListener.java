/*
 * Receives the runtime download callbacks for a game activity. Per-file progress is only logged,
 * the overall fraction moves the progress bar and an error hides the progress view. Success raises
 * the progress target to 100 and passes the loaded class to initGame.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.Logger;
import org.egret.java.egretruntimelauncher.EgretRuntimeLauncher;

class EgretDownloadListener implements EgretRuntimeLauncher.EgretRuntimeDownloadListener {
	final EgretGameActivity owner;
	
	EgretDownloadListener(EgretGameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onSuccess(Class<?> clazz) {
		// Removing the pending tick before posting keeps a single progress runnable chasing the
		// new target of 100.
		owner.progressLayout.removeCallbacks(owner.progressRunnable);
		owner.progressValue = 100;
		owner.progressLayout.post(owner.progressRunnable);
		owner.initGame(clazz);
	}

	@Override
	public void onProgress(final String fileName, final int i,
            final int count) {
		Logger.info("EgretGameActivity", fileName + ":" + i + "/" + count);
        
    }

	@Override
	public void onError(String message) {
		Logger.error("EgretGameActivity", message);
		owner.hideProgress();
	}

	@Override
	public void onProgressTotal(int progress, int maxProgress) {
		// Converts to a percentage, e.g. 30 of 120 gives 25; multiplying before dividing keeps
		// small fractions from truncating to 0.
		owner.progressBar.setProgress(100 * progress / maxProgress);
	}
	
}
