/*
 * Passes a tap on a game's process button to CocosGamesActivity.onProcessBtnClick, with the tapped
 * view unchanged.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.view.View.OnClickListener;

class CocosGamesProcessClickListener implements OnClickListener {

	final CocosGamesActivity activity;

	CocosGamesProcessClickListener(CocosGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onProcessBtnClick(v);
	}

}
