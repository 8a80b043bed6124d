/*
 * A popup with a single delete entry. The caller stores the message with setMessage before showing
 * it, and the shared click listener reads it back with getMessage to know which Reply to act on.
 * The listener is attached only to delete_msg_text, so other taps in the popup do nothing.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Reply;

/**
 * 删除留言的小弹窗。It remembers the message it was opened for; clicks go to the given listener.
 */
public class DeleteMessagePopup extends PopupWindow {
	/**
	 * Null until setMessage is called; it keeps the last message set, even after the popup is
	 * dismissed.
	 */
	private Reply message;

	public DeleteMessagePopup(Context context, View.OnClickListener listener) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pupup_delete_msg_menu, null);
		rootView.findViewById(R.id.delete_msg_text).setOnClickListener(listener);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with focusable, outside touches reach the popup and close it instead of going
		// to the window below.
		setOutsideTouchable(true);
		// A non-null background lets a touch outside and the back key dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
	}

	public Reply getMessage() {
		return message;
	}

	public void setMessage(Reply message) {
		this.message = message;
	}
}
