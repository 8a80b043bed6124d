/*
 * When the Cocos game exits, this clears CocosGameActivity.gameRunning, tells ValidityTracker that
 * the game stopped, with the activity as context, and finishes the activity, in that order.
 */
package net.lorbetro.h5box.activity;

import com.chukong.cocosplay.tiny.callback.CocosPlayGameExitListener;

import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.ValidityTracker;

class CocosGameExitListener implements CocosPlayGameExitListener {

	final CocosGameActivity activity;

	CocosGameExitListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGameExit(String gamekey) {
		Logger.log("result", "setOnGameExitListener");
		CocosGameActivity.gameRunning = false;
		ValidityTracker.onGameStop(activity);
		activity.finish();
	}

}
