/*
 * Reaches the activity through the click listener's owner field, and closes the dialog before it
 * adds the shortcut.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

/**
 * Confirm button of the detail screen's shortcut dialog: closes the dialog, then adds the desktop
 * shortcut.
 */
class GameShortcutConfirmListener implements View.OnClickListener {
	final GameDetailClickListener owner;
	
	GameShortcutConfirmListener(GameDetailClickListener clickListener){
		owner = clickListener;
	}
	
	@Override
	public void onClick(View v) {
		owner.owner.shortcutDialog.dismiss();
		owner.owner.addShortcut();
	}
}
