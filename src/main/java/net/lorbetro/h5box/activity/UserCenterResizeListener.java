package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.view.ResizeLayout;

class UserCenterResizeListener implements ResizeLayout.OnResizeListener {
	
	UserCenterActivity activity;
	
	UserCenterResizeListener(final UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// A shrinking height sets keyboardShown and a growing one clears it and restores the default
		// hint; equal heights change nothing.
		if (oldh > h) { // 软键盘弹出
			activity.keyboardShown = true;
		} else if (oldh < h) {// 软键盘隐藏
			activity.contentEdit.setHint("发一条留言");
			activity.keyboardShown = false;
		}
	}

}
