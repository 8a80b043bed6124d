/*
 * Confirm button of the in-game shortcut prompt: it closes the dialog, then asks the game
 * activity, reached through the menu listener, to create the desktop shortcut.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

class GameShortcutDialogClickListener implements View.OnClickListener {
	final GameMenuClickListener owner;
	
	GameShortcutDialogClickListener(GameMenuClickListener menuListener){
		owner = menuListener;
	}
	
	@Override
	public void onClick(View v) {
		//关闭提示对话框
		owner.owner.promptDialog.dismiss();
		
		//添加桌面快捷方式
		owner.owner.createShortcut();
	}
}
