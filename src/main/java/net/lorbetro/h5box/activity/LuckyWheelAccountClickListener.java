/*
 * Opens the account screen for a result under REQUEST_RECHARGE, so the outcome returns to
 * LuckyWheelActivity, and then dismisses the recharge dialog.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class LuckyWheelAccountClickListener implements View.OnClickListener {

	final LuckyWheelActivity activity;
	
	LuckyWheelAccountClickListener(LuckyWheelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, AccountActivity.class);
		activity.startActivityForResult(i, LuckyWheelActivity.REQUEST_RECHARGE);
		activity.rechargeDialog.dismiss();
	}
}
