/*
 * Opens RegisterActivity with setAccount set to true and closes MyInfoActivity's alert dialog once
 * the screen has been started.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class MyInfoAccountSettingClickListener implements View.OnClickListener {

	final MyInfoActivity activity;
	
	MyInfoAccountSettingClickListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		intent.putExtra("setAccount", true);
		activity.startActivity(intent);
		activity.alertDialog.dismiss();
	}
}
