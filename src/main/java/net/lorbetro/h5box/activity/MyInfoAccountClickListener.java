/*
 * Opens RegisterActivity with the setAccount extra set to true, then dismisses MyInfoActivity's
 * alert dialog.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class MyInfoAccountClickListener implements View.OnClickListener {

	final MyInfoActivity activity;
	
	MyInfoAccountClickListener(MyInfoActivity activity) {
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
