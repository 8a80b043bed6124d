/*
 * When Cocos Play moves the download to the background, this clears the static
 * CocosGameActivity.gameRunning flag and finishes the activity; the reason string is not used.
 */
package net.lorbetro.h5box.activity;

import com.chukong.cocosplay.tiny.callback.CocosPlayDownloadInBackgroundListener;

import net.lorbetro.h5box.util.Logger;

class CocosBackgroundDownloadListener implements CocosPlayDownloadInBackgroundListener {

	final CocosGameActivity activity;

	CocosBackgroundDownloadListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackground(String reason) {
		Logger.log("result", "setOnDownloadInBackgroundListener");
		CocosGameActivity.gameRunning = false;
		activity.finish();
	}

}
