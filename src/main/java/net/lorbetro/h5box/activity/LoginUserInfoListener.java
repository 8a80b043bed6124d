/*
 * Turns the user-info reply from QQ, Sina or WeChat into an external login on LoginActivity. Only
 * a status of 200 with a non-null map is used, and it is read per platform. Nickname, avatar URL
 * and sex come from keys specific to each platform. The id and token come from the activity for QQ
 * and WeChat but from the reply for Sina, and only WeChat supplies a union id. Any other status,
 * or a null map, shows a failure toast.
 */
package net.lorbetro.h5box.activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

import net.lorbetro.h5box.util.Logger;

class LoginUserInfoListener implements SocializeListeners.UMDataListener {

	final LoginActivity activity;
	private final SHARE_MEDIA platform;
	
	LoginUserInfoListener(LoginActivity activity, SHARE_MEDIA platform) {
		this.activity = activity;
		this.platform = platform;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		if (status == 200 && info != null) {
			Logger.debug("result", info.keySet().toString());
			String nickname, headurl, thirdId, unionId, token;
			int sex;
			// 处理返回结果
			if (platform.equals(SHARE_MEDIA.QQ)) {
				nickname = info.get("screen_name").toString(); // 昵称
				String gender = (String) info.get("gender");
				headurl = (String) info.get("profile_image_url");// 头像
				// QQ gives gender as text, so only the male value maps to 1; anything else,
				// including a missing gender, maps to 0.
				if ("男".equals(gender)) {
					sex = 1;
				} else {
					sex = 0;
				}
				thirdId = activity.qqOpenId;
				token = activity.qqAccessToken;
				unionId = "";
				activity.postExternalLogin(platform.name(), thirdId, nickname,
						token, headurl, sex, unionId);
			} else if (platform.equals(SHARE_MEDIA.SINA)) {
				// Sina's gender is used as an Integer as it stands, with no mapping.
				sex = (Integer) info.get("gender");
				headurl = (String) info.get("profile_image_url");
				nickname = info.get("screen_name").toString(); // name
				thirdId = info.get("uid").toString(); // uid
				token = info.get("access_token").toString(); // 用户令牌
				unionId = "";
				activity.postExternalLogin(platform.name(), thirdId, nickname,
						token, headurl, sex, unionId);
			} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
				sex = (Integer) info.get("sex");
				headurl = (String) info.get("headimgurl");
				unionId = (String) info.get("unionid");
				nickname = info.get("nickname").toString(); // 昵称
				thirdId = activity.weixinOpenId;
				token = activity.weixinAccessToken;
				activity.postExternalLogin(platform.name(), thirdId, nickname,
						token, headurl, sex, unionId);
				Logger.debug("result", info.keySet().toString());
			}
		} else {
			activity.showToast("登录失败!");
		}
	}
}
