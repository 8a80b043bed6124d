/*
 * Closes the UpdateGenderActivity when its back view is tapped.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

class UpdateGenderBackListener implements View.OnClickListener {
	
	UpdateGenderActivity activity;
	
	UpdateGenderBackListener(final UpdateGenderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
