/*
 * Handles taps on the lucky wheel screen, and ignores them all with a toast while a spin is
 * running. Back opens MainActivity first when backToHome is set, then closes the screen. The
 * header opens the account screen or starts login for a result. The award record button opens the
 * record screen only for a logged-in user.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.UserSession;

class LuckyWheelClickListener implements View.OnClickListener {

	final LuckyWheelActivity activity;

	LuckyWheelClickListener(LuckyWheelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		if (activity.spinning) {
			activity.showToast("正在抽奖中，请稍后再试");
		} else {
			switch (arg0.getId()) {
			case R.id.imageview_back:
				if (activity.backToHome) {
					Intent i = new Intent(activity, MainActivity.class);
					activity.startActivity(i);
				}
				activity.finish();
				break;
			case R.id.linearlayout_head:
				if (UserSession.isLoggedIn()) {
					Intent intent = new Intent(activity, AccountActivity.class);
					activity.startActivity(intent);
				} else {
					Bundle extras = new Bundle();
					LoginLauncher.startLoginForResult(activity, extras, 0);
				}
				break;
			case R.id.button_award_record:
				if (UserSession.isLoggedIn()) {
					Intent j = new Intent(activity, AwardRecordActivity.class);
					activity.startActivity(j);
				} else {
					activity.showToast("请先登录");
				}
				break;
			}
		}
	}
}
