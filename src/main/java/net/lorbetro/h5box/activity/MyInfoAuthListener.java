/*
 * Handles the result of a social-login authorization for the user-info screen. When the returned
 * bundle has a non-empty uid, it stores the QQ or WeChat openid and access token on the
 * MyInfoActivity and then calls authorizeAndBind for that platform; for Sina it only calls
 * authorizeAndBind. An empty uid shows a failure toast. The start, error and cancel callbacks do
 * nothing.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class MyInfoAuthListener implements SocializeListeners.UMAuthListener {
	
	MyInfoActivity activity;
	
	MyInfoAuthListener(final MyInfoActivity activity) {
		this.activity = activity;
	}
	  
    @Override  
	public void onStart(SHARE_MEDIA arg0) {  
		
	}  
	  
	@Override  
	public void onError(SocializeException arg0, SHARE_MEDIA arg1) {  
		
	}  
	  
	@Override  
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		// The uid check covers every platform. A platform other than QQ, SINA or WEIXIN that
		// returns a uid gets no action and no toast.
		if (!TextUtils.isEmpty(value.getString("uid"))) {
			if (platform.equals(SHARE_MEDIA.QQ)) {
				// These fields are set before authorizeAndBind because MyInfoUserInfoListener
				// later reads qqOpenId and qqAccessToken from the activity when it binds a QQ
				// account.
				activity.qqOpenId = value.getString("openid");
				activity.qqAccessToken = value.getString("access_token");
				activity.authorizeAndBind(platform);
				
			} else if (platform.equals(SHARE_MEDIA.SINA)) {
				activity.authorizeAndBind(platform);
				
			} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
				activity.weixinOpenId = value.getString("openid");
				activity.weixinAccessToken = value.getString("access_token");
				activity.authorizeAndBind(platform);
			}
		} else {
			activity.showToast("授权失败...");
		}
	}  
	  
	@Override  
	public void onCancel(SHARE_MEDIA arg0) {  
		
	}
	   
}
