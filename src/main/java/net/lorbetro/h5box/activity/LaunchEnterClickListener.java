/*
 * Opens MainActivity when tapped and finishes the launch activity, so the launch screen is not
 * left behind it.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class LaunchEnterClickListener implements View.OnClickListener {

	final LaunchActivity activity;

	LaunchEnterClickListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, MainActivity.class);
		activity.startActivity(i);
		activity.finish();
	}
}
