/*
 * Hides the soft keyboard when the user presses the keyboard's Done action in a ChatActivity text
 * field. It takes the input method service from the view's context and the window token from the
 * same view.
 */
package net.lorbetro.h5box.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class ChatEditorActionListener implements OnEditorActionListener {

	final ChatActivity activity;

	ChatEditorActionListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Returning true marks Done as handled; every other action returns false so that
			// default handling still runs.
			return true;
		}
		return false;
	}

}
