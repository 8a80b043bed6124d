/*
 * On tap, shows a "checking for updates" dialog, created once and reused, then configures the
 * update agent. It registers the activity's updateListener, which receives the outcome of the
 * check.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

import net.lorbetro.h5box.util.DialogFactory;

class UpdateCheckClickListener implements View.OnClickListener {
	final DefaultGameActivity activity;
	UpdateCheckClickListener(DefaultGameActivity activity){
		this.activity = activity;
	}

	// 重写监听方法
	@Override
	public void onClick(View arg0) {

		// 显示更新对话框
		if (activity.updateDialog == null) {
			activity.updateDialog = DialogFactory.createDialog(activity,
					"正在检测更新", true, false);
		}
		activity.updateDialog.show();

		com.umeng.update.UmengUpdateAgent.a();
		com.umeng.update.UmengUpdateAgent.c(activity);
		com.umeng.update.UmengUpdateAgent.a(false);
		com.umeng.update.UmengUpdateAgent.setUpdateListener(activity.updateListener);
	}

}
