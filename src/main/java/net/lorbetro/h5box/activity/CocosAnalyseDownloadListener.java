/*
 * Receives Cocos Play download analysis callbacks for CocosGameActivity. Start, progress, success
 * and retry are only logged. A failed or cancelled download finishes the activity, which takes the
 * user off the game screen.
 */
package net.lorbetro.h5box.activity;

import com.chukong.cocosplay.tiny.callback.CocosPlayAnalyseDownloadListener;

import net.lorbetro.h5box.util.Logger;

class CocosAnalyseDownloadListener implements CocosPlayAnalyseDownloadListener {

	final CocosGameActivity activity;

	CocosAnalyseDownloadListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRetry() {
		Logger.log("result", "GameHallActivity: onRetry ");
	}

	@Override
	public void onProgress(Long downloadedSize, Long totalSize) {
		// The sizes are boxed Longs and go straight into the log text; no progress bar is updated
		// here.
		Logger.log("result", "GameHallActivity: onProgress downloadedSize: " + downloadedSize + " totalSize: " + totalSize);
	}

	@Override
	public void onDownloadSuccess(String gameKey) {
		// Success is only logged; nothing here starts the game.
		Logger.log("result", "GameHallActivity: onDownloadSuccess " + gameKey);
	}

	@Override
	public void onDownloadStart(String gameKey) {
		Logger.log("result", "GameHallActivity: onDownloadStart " + gameKey);
	}

	@Override
	public void onDownloadFailed(String reason) {
		Logger.log("result", "GameHallActivity: onDownloadFailed " + reason);
		activity.finish();
	}

	@Override
	public void onDownloadCancel() {
		Logger.log("result", "GameHallActivity: onDownloadCancel");
		activity.finish();
	}

}
