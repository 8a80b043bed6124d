/*
 * Confirm handler of the exit dialog: it dismisses the dialog, opens the main screen first when
 * launched from a shortcut, then finishes the game activity.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class GameExitDialogClickListener implements View.OnClickListener {
	final GameActivity owner;
	
	GameExitDialogClickListener(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		//关闭游戏退出对话框
		owner.exitDialog.dismiss();
	
		//若是从快捷方式、网页链接来玩游戏，退出时返回到主页
		if(owner.fromShortcut){
			Intent entranceIntent = new Intent(owner, MainActivity.class);
			owner.startActivity(entranceIntent);
		}
		owner.finish();
	}
}
