/*
 * Closes the my-games screen when its back control is tapped.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

class MyGameBackClickListener implements View.OnClickListener {

	final MyGameActivity activity;
	
	MyGameBackClickListener(MyGameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.finish();
	}
}
