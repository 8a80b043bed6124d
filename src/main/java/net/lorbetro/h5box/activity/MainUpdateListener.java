package net.lorbetro.h5box.activity;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.lorbetro.h5box.command.Constants;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.AppAccessor;

class MainUpdateListener implements UmengUpdateListener {

	final MainActivity activity;
	
	MainUpdateListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onUpdateReturned(final int updateStatus, UpdateResponse response) {
		// Status 0 sets UPDATE_AVAILABLE and updateBadge, raises the unread count and shows the
		// update badge. Status 1 clears UPDATE_AVAILABLE, and other statuses change nothing.
		switch (updateStatus) {
		case 0: // 有更新
			Constants.UPDATE_AVAILABLE = true;
			PushManager.updateBadge = true;
			AppAccessor.addUnreadCount(activity, 1);
			activity.getHomeFragment().updateUnread(AppAccessor.getUnreadCount(activity));
			break;
		case 1: // 已经是最新
			Constants.UPDATE_AVAILABLE = false;
			break;
		}
	}
}
