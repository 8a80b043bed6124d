/*
 * Handles the exit dialog's confirm action: it dismisses activity.exitDialog first, then finishes
 * AwardActivity.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.view.View.OnClickListener;

class AwardCloseClickListener implements OnClickListener {

	final AwardActivity activity;

	AwardCloseClickListener(AwardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitDialog.dismiss();
		activity.finish();
	}

}
