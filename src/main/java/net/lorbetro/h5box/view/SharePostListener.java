package net.lorbetro.h5box.view;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Reports a share's start and end to the ShareMenu's callback and to the user.
 */
class SharePostListener implements SocializeListeners.SnsPostListener {
	final ShareMenu menu;

	SharePostListener(ShareMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onStart() {
		if (menu.callback != null) {
			menu.callback.onStart();
		}
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode) {
		// 200 is the share service's success code.
		if (eCode == 200) {
			Toast.makeText(menu.activity, "分享成功", Toast.LENGTH_SHORT).show();
			if (menu.callback != null) {
				menu.callback.onSuccess();
			}
		} else {
			Toast.makeText(menu.activity, "分享失败", Toast.LENGTH_SHORT).show();
			if (menu.callback != null) {
				menu.callback.onFailure();
			}
		}
	}
}
