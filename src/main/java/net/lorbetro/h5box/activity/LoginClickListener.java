/*
 * Dispatches taps on the login screen by view id. Back closes the screen, forward opens
 * registration, find-password opens its own screen, and the three social buttons start
 * authorization for WeChat, QQ or Sina. The login button sends an account login: it posts the
 * name, password, push token, channel, fixed platform, app version and login action, then shows
 * the loading dialog while the reply is awaited.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LoginClickListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			activity.finish();
			break;
		case R.id.textview_forward:
			Intent i = new Intent(activity, RegisterActivity.class); // 跳转到注册界面
			// Started for a result, so the outcome comes back to LoginActivity under REQUEST_REGISTER.
			activity.startActivityForResult(i, LoginActivity.REQUEST_REGISTER);
			break;
		case R.id.textview_find_password:
			Intent intent = new Intent(activity, FindPasswordActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.button_login:
			// Only emptiness is checked here; the name and password are sent exactly as typed.
			if (TextUtils.isEmpty(activity.nameEdit.getText())) {
				activity.showToast("用户名不能为空");
			} else if (TextUtils.isEmpty(activity.passwordEdit.getText())) {
				activity.showToast("密码不能为空");
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", activity.nameEdit.getText().toString()));
				params.add(new BasicNameValuePair("action", "login"));
				params.add(new BasicNameValuePair("password", activity.passwordEdit.getText().toString()));
				params.add(new BasicNameValuePair("deviceid", PushManager.getToken(activity)));
				// channelid carries AppAccessor.channelId as text.
				params.add(new BasicNameValuePair("channelid", AppAccessor.channelId + ""));
				params.add(new BasicNameValuePair("platform", "1"));
				// If the package info lookup fails, versionName stays null, and that null is what
				// the version pair carries.
				String versionName = null;

				try {
					versionName = activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				params.add(new BasicNameValuePair("version", versionName));

				// The reply is delivered to activity.handler, tagged with MSG_LOGIN and
				// ACCOUNT_LOGIN.
				HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath
						+ "user_j.ss", params, activity.handler, LoginActivity.MSG_LOGIN,
						LoginActivity.ACCOUNT_LOGIN);
				// The dialog is reused with a login message. It must already exist on the
				// activity, because this listener never creates it.
				activity.loadingDialog.setMessage("登录中");
				activity.loadingDialog.show();
			}
			break;
		case R.id.textview_login_weixin:
			activity.authorize(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.textview_login_qq:
			activity.authorize(SHARE_MEDIA.QQ);
			break;
		case R.id.textview_login_sina_weibo:
			activity.authorize(SHARE_MEDIA.SINA);
			break;
		}
	}
}
