package net.lorbetro.h5box.view;

import android.view.View;

class HeadClickListener implements View.OnClickListener {
	final FloatChatHead head;

	HeadClickListener(FloatChatHead head) {
		this.head = head;
	}

	@Override
	public void onClick(View view) {
		// isClick stays true only for a tap that moved 5 px or less.
		if (head.isClick) {
			head.openChat();
		}
	}
}
