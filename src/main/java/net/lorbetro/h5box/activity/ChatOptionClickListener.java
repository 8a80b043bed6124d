/*
 * Click handler for one game choice in ChatActivity's confirm dialog. It keeps the GameInfo given
 * at construction, dismisses activity.confirmDialog, then calls launchGame with that GameInfo.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.view.View.OnClickListener;

import net.lorbetro.h5box.model.GameInfo;

class ChatOptionClickListener implements OnClickListener {

	final ChatActivity activity;
	private final GameInfo option;

	ChatOptionClickListener(ChatActivity activity, GameInfo option) {
		this.activity = activity;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		activity.confirmDialog.dismiss();
		activity.launchGame(option);
	}

}
