/*
 * Receives the result of a third-party authorization started from LoginActivity. Start sets the
 * authorizing flag and shows the loading dialog. Error, cancel and completion clear the flag and
 * close the dialog, but only when the dialog is showing. On completion with a uid, the QQ and
 * WeChat paths store the openid and access token on the activity before asking it to fetch the
 * platform's user info, while Sina fetches directly. An empty uid shows a failure toast.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class LoginAuthListener implements SocializeListeners.UMAuthListener {
	final LoginActivity activity;

	LoginAuthListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(SHARE_MEDIA arg0) {
		activity.loadingDialog.setMessage("授权中");
		activity.authorizing = true;
		activity.loadingDialog.show();
	}

	@Override
	public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
		// 无论什么状态,关闭对话框
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.authorizing = false;
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.authorizing = false;
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA arg1) {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.authorizing = false;
			activity.loadingDialog.dismiss();
		}
		String uid = value.getString("uid");
		System.out.println("value:" + value.keySet());

		// A platform other than QQ, Sina or WeChat that returns a uid falls through with no action
		// and no toast.
		if (!TextUtils.isEmpty(uid)) {
			if (arg1.equals(SHARE_MEDIA.QQ)) {
				activity.qqOpenId = value.getString("openid");
				activity.qqAccessToken = value.getString("access_token");
				activity.fetchPlatformInfo(arg1);
			} else if (arg1.equals(SHARE_MEDIA.SINA)) {
				activity.fetchPlatformInfo(arg1);
			} else if (arg1.equals(SHARE_MEDIA.WEIXIN)) {
				activity.weixinOpenId = value.getString("openid");
				activity.weixinAccessToken = value.getString("access_token");
				activity.fetchPlatformInfo(arg1);
			}
		} else {
			activity.showToast("授权失败...");
		}
	}
}
