/*
 * Handles the profile reply for the platform fixed at construction and passes the account to
 * activity.bindThirdParty as platform name, id, display name and token. For QQ and WeChat, the id
 * and token come from activity fields that MyInfoAuthListener filled in. For Sina, all three
 * values come from the reply map. A status other than 200, or a null map, shows a failure toast.
 */
package net.lorbetro.h5box.activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class MyInfoUserInfoListener implements SocializeListeners.UMDataListener {
	
	MyInfoActivity activity;
	private final SHARE_MEDIA platform;
	
	MyInfoUserInfoListener(final MyInfoActivity activity, SHARE_MEDIA platform) {
		this.activity = activity;
		this.platform = platform;
	}
	
	@Override
	public void onStart() {
		
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		if (status == 200 && info != null) {
			if (platform.equals(SHARE_MEDIA.QQ)) {
				// The display-name key is "screen_name" for QQ and Sina but "nickname" for WeChat.
				String name = info.get("screen_name").toString();
				activity.bindThirdParty(platform.name(), activity.qqOpenId, name, activity.qqAccessToken);
				
			} else if (platform.equals(SHARE_MEDIA.SINA)) {
				String name = info.get("screen_name").toString();
				activity.bindThirdParty(platform.name(), info.get("uid").toString(), name, info.get("access_token").toString());
				
			} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
				String name = info.get("nickname").toString();
				activity.bindThirdParty(platform.name(), activity.weixinOpenId, name, activity.weixinAccessToken);
			}
		} else {
			activity.showToast("绑定失败!");
		}
	}

}
