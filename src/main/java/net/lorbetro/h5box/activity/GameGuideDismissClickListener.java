/*
 * Stores show_game_guide as false in preferences before closing the game guide screen.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

import net.lorbetro.h5box.util.PrefsStore;

class GameGuideDismissClickListener implements View.OnClickListener {
	final GameGuideActivity owner;
	
	GameGuideDismissClickListener(GameGuideActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		new PrefsStore(owner).putBoolean("show_game_guide", false);
		owner.finish();
	}
}
