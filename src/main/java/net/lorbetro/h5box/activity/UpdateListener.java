/*
 * Ends a manual update check started from UserActivity. It receives the update agent's result
 * code, closes the checking dialog, and shows a toast for the latest-version, no-wifi and timeout
 * codes.
 */
package net.lorbetro.h5box.activity;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateListener implements UmengUpdateListener {
	
	UserActivity activity;
	
	UpdateListener(final UserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onUpdateReturned(int i, UpdateResponse updateResponse) {
		// Dismisses updateCheckDialog for every result, but only codes 1 to 3 show a toast.
		activity.updateCheckDialog.dismiss();
		switch (i) {
			case 1:
				activity.showToast("已是最新版本");
				break;
			case 2:
				activity.showToast("当前没有wifi网络");
				break;
			case 3:
				activity.showToast("连接超时");
				break;
		}
	}

}
