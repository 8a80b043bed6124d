/*
 * Positive button of BaseFragmentActivity's relogin dialog: it dismisses the dialog and starts
 * MainActivity with relogin set to true. The flags clear the activities above an existing
 * MainActivity and reuse that instance instead of stacking a new one.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class BaseFragmentReloginClickListener implements OnClickListener {

	final BaseFragmentActivity activity;

	BaseFragmentReloginClickListener(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reloginDialog.dismiss();
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("relogin", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

}
