/*
 * Runs when the game menu popup closes. It schedules the two-second fade of the menu button and
 * sets window alpha back to 1 after the menu dimmed it to 0.8. It reaches the activity through the
 * click listener's owner.
 */
package net.lorbetro.h5box.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

class GameMenuDismissListener implements PopupWindow.OnDismissListener {
	final GameMenuClickListener owner;
	
	GameMenuDismissListener(GameMenuClickListener menuListener){
		owner = menuListener;
	}
	
	@Override
	public void onDismiss() {
		//菜单隐藏2秒后透明化菜单按钮
		owner.owner.menuButton.postDelayed(owner.owner.menuRunnable, 2000); 
		
		//恢复屏幕不透明
		WindowManager.LayoutParams params = owner.owner.getWindow().getAttributes(); 
		params.alpha = 1f;
		owner.owner.getWindow().setAttributes(params);
	}
}
