/*
 * On any touch, hides the face panel and the soft keyboard. It returns false so the touched view
 * still handles the event normally.
 */
package net.lorbetro.h5box.activity;

import android.view.MotionEvent;
import android.view.View;

import net.lorbetro.h5box.util.KeyboardUtil;

class UserCenterTouchListener implements View.OnTouchListener {
	
	UserCenterActivity activity;
	
	UserCenterTouchListener(final UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.faceLayout.hideFacePanel();
		KeyboardUtil.hideKeyboard(activity.contentEdit, activity);
		return false;
	}

}
