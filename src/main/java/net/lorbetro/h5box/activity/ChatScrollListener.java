/*
 * Only ever hides the marker; nothing in this listener shows it again.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.widget.AbsListView;

/**
 * Hides the chat screen's new-message marker once the list is scrolled to its last row.
 */
class ChatScrollListener implements AbsListView.OnScrollListener {

	final ChatActivity activity;

	ChatScrollListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Checks whether the last row is visible: a first row of 10 plus 5 visible rows reaches a
		// total of 15; an empty list, 0 plus 0, also counts.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			// INVISIBLE keeps the marker's space in the layout.
			activity.newMsgImg.setVisibility(View.INVISIBLE);
		}
	}

}
