package net.lorbetro.h5box.view;

import android.view.View;

import net.lorbetro.h5box.R;

/**
 * Sends a PromptDialog button click to the listener set for that button, or closes the dialog.
 */
class PromptButtonListener implements View.OnClickListener {
	final PromptDialog dialog;

	PromptButtonListener(PromptDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		View.OnClickListener listener = v.getId() == R.id.textview_positive
				? dialog.positiveListener : dialog.negativeListener;
		if (listener != null) {
			listener.onClick(v);
		} else {
			dialog.dismiss();
		}
	}
}
