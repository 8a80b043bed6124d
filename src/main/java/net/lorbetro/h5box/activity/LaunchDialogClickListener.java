package net.lorbetro.h5box.activity;

import android.view.View;

class LaunchDialogClickListener implements View.OnClickListener {

	final LaunchActivity activity;
	
	LaunchDialogClickListener(LaunchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		// Closes the retry dialog before asking for the launch game again.
		activity.retryDialog.dismiss();
		activity.requestLaunchGame();
	}
}
