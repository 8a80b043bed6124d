/*
 * When Cocos Play fails to load a game, logs the game key, clears the static
 * CocosGameActivity.gameRunning flag, and finishes the activity.
 */
package net.lorbetro.h5box.activity;

import com.chukong.cocosplay.tiny.callback.CocosPlayLoadingGameFailedListener;

import net.lorbetro.h5box.util.Logger;

class CocosLoadFailedListener implements CocosPlayLoadingGameFailedListener {

	final CocosGameActivity activity;

	CocosLoadFailedListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailed(String gamekey) {
		Logger.log("result", "GameHallActivity: setOnLoadingGameFailedListener onFailed() GameKey=" + gamekey);
		CocosGameActivity.gameRunning = false;
		activity.finish();
	}

}
