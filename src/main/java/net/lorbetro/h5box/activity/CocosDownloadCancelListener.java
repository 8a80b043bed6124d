/*
 * On a cancelled game download, logs the game key, clears the static gameRunning flag that all
 * CocosGameActivity instances share, and finishes the activity.
 */
package net.lorbetro.h5box.activity;

import com.chukong.cocosplay.tiny.callback.CocosPlayDownloadCancelListener;

import net.lorbetro.h5box.util.Logger;

class CocosDownloadCancelListener implements CocosPlayDownloadCancelListener {

	final CocosGameActivity activity;

	CocosDownloadCancelListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(String gamekey) {
		Logger.log("result", "GameHallActivity: OnDownloadCancelListener onCancel() GameKey=" + gamekey);
		CocosGameActivity.gameRunning = false;
		activity.finish();
	}

}
