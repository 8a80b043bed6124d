/*
 * Close button handler for CocosGamesActivity: a click finishes the activity and does nothing
 * else.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.view.View.OnClickListener;

class CocosGamesCloseClickListener implements OnClickListener {
	
	final CocosGamesActivity activity;

	CocosGamesCloseClickListener(CocosGamesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
