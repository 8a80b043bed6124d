/*
 * Shows or hides the detail screen's shortcut bar from fling gestures, only on the info tab; every
 * fling is then passed to the default handler.
 */
package net.lorbetro.h5box.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GameDetailFlingListener extends GestureDetector.SimpleOnGestureListener {
	final GameDetailActivity owner;
	
	GameDetailFlingListener(GameDetailActivity activity){
		owner = activity;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//下滑时显示桌面快捷方式
		if(owner.tabType == GameDetailActivity.TAB_INFO){
			// Any downward fling shows the bar. Hiding needs an upward fling faster than 100 px/s
			// that is more vertical than horizontal, e.g. vy -300 with vx 50.
			if(owner.shortcutLayout.getVisibility() == View.GONE && velocityY > 0)
				owner.shortcutLayout.setVisibility(View.VISIBLE);
			
			if(owner.shortcutLayout.getVisibility() == View.VISIBLE && velocityY < -100 && Math.abs(velocityY) > Math.abs(velocityX))
				owner.shortcutLayout.setVisibility(View.GONE);
		}
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
