/*
 * Receives the update check result: it always dismisses the activity's updateDialog first, then
 * shows a toast for statuses 1, 2 and 3, while any other status shows nothing.
 */
package net.lorbetro.h5box.activity;

class AppUpdateListener implements com.umeng.update.UmengUpdateListener {
	final DefaultGameActivity activity;
	AppUpdateListener(DefaultGameActivity activity){
		this.activity = activity;
	}

	// 重写监听方法
	@Override
	public void onUpdateReturned(int status, com.umeng.update.UpdateResponse version) {
		activity.updateDialog.dismiss();
		switch (status) {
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
