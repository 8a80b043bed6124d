package net.lorbetro.h5box.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Forwards every key event on the dialog to the activity handler as MSG_PAY_CANCEL.
 */
class GameBackKeyListener implements DialogInterface.OnKeyListener {
	final GameActivity owner;
	
	GameBackKeyListener(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Fires for both key down and key up, so one press posts two messages.
		owner.handler.obtainMessage(GameActivity.MSG_PAY_CANCEL).sendToTarget();
		// Returning false keeps the dialog's default key handling, back included.
		return false;
	}
}
