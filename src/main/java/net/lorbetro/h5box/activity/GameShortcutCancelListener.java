package net.lorbetro.h5box.activity;

import android.view.View;

/**
 * Confirm button of the detail screen's shortcut dialog: closes the dialog, then adds the desktop
 * shortcut.
 */
class GameShortcutCancelListener implements View.OnClickListener {
	final GameDetailClickListener owner;
	
	GameShortcutCancelListener(GameDetailClickListener clickListener){
		owner = clickListener;
	}
	
	@Override
	public void onClick(View v) {
		owner.owner.refreshDialog.dismiss();
		owner.owner.addShortcut();
	}
}
