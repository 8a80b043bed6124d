/*
 * Called by Cocos Play once a game has started. It logs the start and has CocosGameActivity record
 * the in-game state through reportInGame.
 */
package net.lorbetro.h5box.activity;

import com.chukong.cocosplay.tiny.callback.CocosPlayGameStartListener;

import net.lorbetro.h5box.util.Logger;

class CocosGameStartListener implements CocosPlayGameStartListener {

	final CocosGameActivity activity;

	CocosGameStartListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGameStart(String gamekey) {
		Logger.log("result", "setOnGameStartListener");
		activity.reportInGame();
	}

}
