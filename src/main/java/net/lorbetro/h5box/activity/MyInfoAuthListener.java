package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.g;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Takes the authorization result; QQ and WEIXIN put openid and token on the activity before
 * binding, and SINA stores nothing here.
 */
class MyInfoAuthListener implements SocializeListeners.UMAuthListener {
	
	MyInfoActivity activity;
	
	MyInfoAuthListener(final MyInfoActivity activity) {
		this.activity = activity;
	}
	  
    @Override  
	public void b(g arg0) {  
		
	}  
	  
	@Override  
	public void a(com.umeng.socialize.a.a_2 arg0, g arg1) {  
		
	}  
	  
	@Override  
	public void a(Bundle value, g platform) {
		// An empty uid means failure for every platform and shows the failure toast.
		if (!TextUtils.isEmpty(value.getString("uid"))) {
			if (platform.equals(g.QQ)) {
				// The later bind step reads these pending fields back, so they must be set before
				// authorizeAndBind.
				activity.pendingValue1 = value.getString("openid");
				activity.pendingValue2 = value.getString("access_token");
				activity.authorizeAndBind(platform);
				
			} else if (platform.equals(g.SINA)) {
				activity.authorizeAndBind(platform);
				
			} else if (platform.equals(g.WEIXIN)) {
				activity.pendingValue3 = value.getString("openid");
				activity.pendingValue4 = value.getString("access_token");
				activity.authorizeAndBind(platform);
			}
		} else {
			activity.showToast("授权失败...");
		}
	}  
	  
	@Override  
	public void a(g arg0) {  
		
	}
	   
}
