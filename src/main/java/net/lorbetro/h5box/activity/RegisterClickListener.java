/*
 * Handles taps on the register screen. Back closes it. The show-password view switches the
 * password field between masked and visible text. Next validates the form and posts it
 * asynchronously to user_j.ss, with a loading dialog shown while the reply travels to
 * activity.handler as MSG_REGISTER. When setAccount is set, the same form asks the server to set
 * the main account id for the current session instead of registering a new user.
 */
package net.lorbetro.h5box.activity;

import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.EmailValidator;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class RegisterClickListener implements View.OnClickListener {
	
	RegisterActivity activity;
	
	RegisterClickListener(final RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// url and params are only filled in by the button_next branch; the other branches ignore
		// them.
		String url = "";
		List<NameValuePair> params = null;
		switch (view.getId()) {
			 case R.id.textview_back:
				 activity.finish();
				 break;
			case R.id.button_next:
				// The checks run in a fixed order and stop at the first failure with its own
				// toast: empty name, empty email, empty password, name under 4 characters,
				// password under 6, then email format. For example, name "abc" with a valid email
				// and password "123456" stops at the name-length check.
				if (TextUtils.isEmpty(activity.nameEdit.getText())) {
					activity.showToast("用户名不能为空");
					return;
				}
				if (TextUtils.isEmpty(activity.emailEdit.getText())) {
					activity.showToast("邮箱不能为空");
					return;
				}
				if (TextUtils.isEmpty(activity.passwordEdit.getText())) {
					activity.showToast("密码不能为空");
					return;
				}
				if (activity.nameEdit.getText().length() < 4) {
					activity.showToast("用户名太短");
					return;
				}
				if (activity.passwordEdit.getText().length() < 6) {
					activity.showToast("密码长度太短");
					return;
				}
				String address = activity.emailEdit.getText().toString();
				if (!EmailValidator.isValid(address)) {
					activity.showToast("请填写正确的邮箱地址");
					return;
				}
				url = HttpUtil.baseUrl + HttpUtil.apiPath + "user_j.ss";
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", activity.nameEdit.getText().toString()));
				params.add(new BasicNameValuePair("email", address));
				// With setAccount, the request carries action setmainid plus the session token uv.
				// Without it, the request carries action reg, platform 1 and the app versionName.
				if (activity.setAccount) {
					params.add(new BasicNameValuePair("action", "setmainid"));
					params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
				} else {
					params.add(new BasicNameValuePair("action", "reg"));
					params.add(new BasicNameValuePair("platform", "1"));
					// If the package lookup throws, version stays null and that null is still
					// added as the version parameter.
					String version = null;
					try {
						version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					params.add(new BasicNameValuePair("version", version));
				}
				params.add(new BasicNameValuePair("password", activity.passwordEdit.getText().toString()));
				params.add(new BasicNameValuePair("deviceid", PushManager.getToken(activity)));
				params.add(new BasicNameValuePair("channelid", AppAccessor.channelId + ""));
				// The turnid, rtype and rid fields are sent only when turnId is positive. A turnId
				// of 0 or below omits all three.
				if (activity.turnId > 0) {
					params.add(new BasicNameValuePair("turnid", activity.turnId + ""));
					params.add(new BasicNameValuePair("rtype", activity.rtype + ""));
					params.add(new BasicNameValuePair("rid", activity.rid));
				}
				HttpUtil.postAsync(url, params, activity.handler, RegisterActivity.MSG_REGISTER, 0);
				// The loading dialog is created on the first submit and reused on later ones.
				if (activity.loadingDialog == null) {
					activity.loadingDialog = DialogFactory.createDialog(activity, "正在提交信息", true, false);
				}
				activity.loadingDialog.show();
				break;
			case R.id.textview_show_password:
				// passwordVisible records the current state. Each tap flips the input type, the
				// label text and the flag together, so they stay in step.
				if (activity.passwordVisible) {
					activity.showPasswordView.setText("显示");
					activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					activity.passwordVisible = false;
				} else {
					activity.showPasswordView.setText("隐藏");
					activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					activity.passwordVisible = true;
				}
				break;
		}
	}

}
