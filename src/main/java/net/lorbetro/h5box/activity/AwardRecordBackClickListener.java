/*
 * Back handler for AwardRecordActivity: a click only finishes the activity.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.view.View.OnClickListener;

class AwardRecordBackClickListener implements OnClickListener {

	final AwardRecordActivity activity;

	AwardRecordBackClickListener(AwardRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
