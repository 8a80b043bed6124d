/*
 * Opens the game carried in a clicked share bubble's tag by calling openGame on the adapter's
 * context, only when that context is a ChatActivity.
 */
package net.lorbetro.h5box.adapter;

import android.view.View;

import net.lorbetro.h5box.activity.ChatActivity;
import net.lorbetro.h5box.model.GameInfo;

class ChatClickListener implements android.view.View.OnClickListener {
	final ChatAdapter adapter;
	
	ChatClickListener(ChatAdapter listAdapter) {
		this.adapter = listAdapter;
	}
	
	@Override
	public void onClick(View view) {
		if (adapter.context instanceof ChatActivity) {
			GameInfo gameInfo = (GameInfo) view.getTag();
			((ChatActivity) adapter.context).openGame(gameInfo);
		}
	}

}
