/*
 * Closing the login dialog leaves the game. The main screen is opened first when the game came
 * from a shortcut or a link, and the game activity then finishes.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class GameDialogDismissClickListener implements View.OnClickListener {
	final GameActivity owner;
	
	GameDialogDismissClickListener(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		//关闭登录对话框
		owner.loginDialog.dismiss();
	
		//若是从快捷方式、网页链接来玩游戏，退出时返回到主页
		if(owner.fromShortcut){
			Intent entranceIntent = new Intent(owner, MainActivity.class);
			owner.startActivity(entranceIntent);
		}
		owner.finish();
	}
}
