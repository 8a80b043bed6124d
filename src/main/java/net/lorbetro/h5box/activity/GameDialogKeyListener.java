/*
 * Key listener for the login dialog that consumes the back key so it cannot close the dialog;
 * every other key goes to default handling.
 */
package net.lorbetro.h5box.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class GameDialogKeyListener implements DialogInterface.OnKeyListener {
	final GameActivity owner;
	
	GameDialogKeyListener(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		//若此层是登录对话框，屏蔽返回键
		if(keyCode == KeyEvent.KEYCODE_BACK) 
			return true;
		else 
			return false; 
	}
}
