/*
 * Handles taps on the user center screen. The send button posts a message if the user is logged
 * in, and otherwise starts the login flow. Tapping the input field resets it to a plain message to
 * the profile owner. All three back views close the screen.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.KeyboardUtil;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.UserSession;

class UserCenterClickListener implements View.OnClickListener {
	
	UserCenterActivity activity;
	
	UserCenterClickListener(final UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send_texts:
				if (UserSession.isLoggedIn()) {
					// messageText receives the typed message text; an empty message stops here.
					activity.messageText = activity.contentEdit.getText().toString();
					if (TextUtils.isEmpty(activity.messageText)) {
						activity.showToast("发言不能为空!");
						return;
					}
					// The reply fields passed here are the ones most recently set on the activity,
					// for example by the send_content_edits branch below.
					activity.sendMessage(activity.messageText, activity.inputMode, activity.replyUserId, activity.replyMsgId);
				} else {
					// When logged out, login starts with isChatStart set and request code 201, the
					// keyboard is hidden, and the message is not sent.
					Bundle args = new Bundle();
					args.putBoolean("isChatStart", true);
					LoginLauncher.startLoginForResult(activity, args, 201);
					KeyboardUtil.hideKeyboard(activity.contentEdit, activity);
				}
				break;
			case R.id.send_content_edits:
				// Does nothing while keyboardShown is set. Otherwise it resets to mode 1, a reply to
				// the profile owner with message id 0.
				if (!activity.keyboardShown) {
					activity.inputMode = 1;
					activity.replyUserId = activity.userId;
					activity.replyMsgId = 0;
					// userInfo must already be loaded, because its nickname is read on every
					// reset.
					activity.replyName = activity.userInfo.getNickname();
					activity.updateInputHint();
				}
				break;
			case R.id.textview_back:
				activity.finish();
				break;
			// textview_back, textview_back_1 and textview_back_2 all close the activity.
			case R.id.textview_back_1:
			case R.id.textview_back_2:
				activity.finish();
				break;
		}
	}

}
