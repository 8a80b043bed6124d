/*
 * Closes the TransactionActivity when its back view is tapped.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

class TransactionBackListener implements View.OnClickListener {
	
	TransactionActivity activity;
	
	TransactionBackListener(final TransactionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
