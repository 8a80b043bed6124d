package net.lorbetro.h5box.adapter;

import android.view.View;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Reply;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.DeleteMessagePopup;

/**
 * 留言的长按监听器
 */
class MessageLongClickListener implements View.OnLongClickListener {
	
	final MessageListAdapter messageAdapter;

	MessageLongClickListener(MessageListAdapter adapter) {
		this.messageAdapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		// There are two paths. Long-pressing the message text gives a Reply tag, and long-pressing
		// a row gives a MessageViewHolder tag. Either path shows the delete popup only to a
		// logged-in user whose id equals the message's getFromId() or getToId().
		switch (v.getId()) {
		case R.id.textview_message:
			Reply message = (Reply) v.getTag();

			if (UserSession.isLoggedIn()) {
				if (UserSession.currentUser.getId() == message.getFromId()
						|| UserSession.currentUser.getId() == message.getToId()) {

					// The popup is created once and then kept on the adapter for reuse.
					if (messageAdapter.actionPopup == null) {
						messageAdapter.actionPopup = new DeleteMessagePopup(
								messageAdapter.context,
								messageAdapter.actionClickListener);
					}
					messageAdapter.actionPopup.setMessage(message);
					// The popup is centred horizontally less popupOffsetX, and raised above the
					// view by its height plus popupOffsetY.
					messageAdapter.actionPopup.showAsDropDown(v,
							v.getWidth() / 2 - messageAdapter.popupOffsetX,
							-v.getHeight() - messageAdapter.popupOffsetY);
				}
			}
			break;
		}

		Object tag = v.getTag();

		if (tag instanceof MessageListAdapter.MessageViewHolder) {
			Reply message = ((MessageListAdapter.MessageViewHolder) tag).message;
			if (UserSession.isLoggedIn()
					&& message != null
					&& (UserSession.currentUser.getId() == message.getFromId() || UserSession.currentUser
							.getId() == message.getToId())) {

				if (messageAdapter.actionPopup == null) {
					messageAdapter.actionPopup = new DeleteMessagePopup(
							messageAdapter.context,
							messageAdapter.actionClickListener);
				}
				messageAdapter.actionPopup.setMessage(message);
				messageAdapter.actionPopup.showAsDropDown(v,
						v.getWidth() / 2 - messageAdapter.popupOffsetX,
						-v.getHeight() - messageAdapter.popupOffsetY);
			}
		}

		// Returning false leaves the long press unconsumed.
		return false;
	}
}
