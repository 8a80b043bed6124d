/*
 * Signs a user in, either with an account name and password or through a WeChat or QQ
 * authorization, and returns RESULT_OK to the caller on success. Third-party sign-in starts
 * through authorize and fetchPlatformInfo, whose listeners receive the platform results;
 * postExternalLogin then posts the platform identity to the user endpoint asynchronously. Every
 * login reply comes back to onMessage through the activity handler under MSG_LOGIN. There it is
 * parsed, the last account credentials are stored for account logins, and the screen finishes.
 * Single sign-on results arriving in onActivityResult are forwarded to the handler that matches
 * the request code.
 */
package net.lorbetro.h5box.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户登录页面
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Used as the message "what" for every login reply. ACCOUNT_LOGIN is the arg2 tag marking an
	 * account login, while postExternalLogin tags its requests with 0.
	 */
	static int MSG_LOGIN = 101;
	static int ACCOUNT_LOGIN = 202;
	/**
	 * A successful registration started with this code closes the login screen with RESULT_OK.
	 */
	static int REQUEST_REGISTER = 300;

	private TextView backView;
	private TextView forwardView;
	private TextView weixinLoginView;
	private TextView qqLoginView;
	private TextView weiboLoginView;
	private Button loginButton;
	EditText nameEdit;
	EditText passwordEdit;

	LoadingDialog loadingDialog;
	private TextView findPasswordView;

	String qqOpenId;
	String qqAccessToken;
	String weixinOpenId;
	String weixinAccessToken;

	/**
	 * When true, every onResume schedules retryRunnable one second later.
	 */
	boolean authorizing;
	/**
	 * Only read by postExternalLogin to suppress the loading dialog; onDestroy sets it so no
	 * dialog is shown once the screen is going away.
	 */
	private boolean loggingIn;

	private Context context;
	/**
	 * One service instance, obtained under the "login" descriptor, is shared by authorize,
	 * fetchPlatformInfo and the SSO lookup in onActivityResult.
	 */
	private UMSocialService socialService = UMServiceFactory.getUMSocialService("login");
	private View.OnClickListener clickListener = new LoginClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		// The handler is created before any request can post to it; its messages are dispatched to
		// onMessage.
		handler = new BaseActivityHandler(this);
		loadingDialog = DialogFactory.createDialog(this, "登陆中", true, false);
		initSocialSdk();
		initViews();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		weixinLoginView = (TextView) findViewById(R.id.textview_login_weixin);
		qqLoginView = (TextView) findViewById(R.id.textview_login_qq);
		weiboLoginView = (TextView) findViewById(R.id.textview_login_sina_weibo);
		loginButton = (Button) findViewById(R.id.button_login);
		nameEdit = (EditText) findViewById(R.id.autocomplete_textview_name);
		passwordEdit = (EditText) findViewById(R.id.edittext_password);
		TextView nameLabel = (TextView) findViewById(R.id.textview_name);
		TextView passwordLabel = (TextView) findViewById(R.id.textview_password);
		findPasswordView = (TextView) findViewById(R.id.textview_find_password);
		// 样式设置
		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(forwardView);
		helper.scaleText(weixinLoginView);
		helper.scaleText(qqLoginView);
		helper.scaleText(weiboLoginView);
		helper.scaleText(loginButton);
		helper.scaleText(nameEdit);
		helper.scaleText(passwordEdit);
		helper.scaleText(nameLabel);
		helper.scaleText(passwordLabel);
		helper.scaleText(findPasswordView);

		titleView.setText("登录");
		forwardView.setText("注册");

		// Pre-fills the fields from the values saved after the last successful account login.
		if(UserSession.lastLoginUserName != null) {
			nameEdit.setText(UserSession.lastLoginUserName);
		}
		if(UserSession.lastLoginPassword != null) {
			passwordEdit.setText(UserSession.lastLoginPassword);
		}
		backView.setOnClickListener(clickListener);
		forwardView.setOnClickListener(clickListener);
		findPasswordView.setOnClickListener(clickListener);
		weixinLoginView.setOnClickListener(clickListener);
		qqLoginView.setOnClickListener(clickListener);
		weiboLoginView.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
	}

	/**
	 * 初始化第三方登录平台
	 */
	private void initSocialSdk() {
		// 微信平台参数
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.i();
		wxHandler.e(false);
		// QQ平台参数
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").i();
	}

	/**
	 * 第三方平台授权登录
	 *
	 * @param platform
	 */
	public void authorize(SHARE_MEDIA platform) {
		// The listener receives the authorization outcome; context was set in onCreate, so this
		// must not run before it.
		socialService.a(context, platform, new LoginAuthListener(this));
	}

	/**
	 * 第三方平台登录，回调中带上平台
	 *
	 * @param platform
	 */
	public void fetchPlatformInfo(SHARE_MEDIA platform) {
		socialService.a(context, platform, new LoginUserInfoListener(this, platform));
	}

	/**
	 * 发送登录请求
	 *
	 * @param type      登录平台类型
	 * @param openId    第三方平台用户id
	 * @param nickName  昵称
	 * @param token     平台token
	 * @param headImage 头像
	 * @param gender    性别
	 * @param unionId   平台unionId
	 */
	final void postExternalLogin(String type, String openId, String nickName, String token, String headImage, int gender, String unionId) {
		// The request is sent as form fields; "action" is fixed to "external", "platform" to "1",
		// and the device id is the push token.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uv", ""));
		params.add(new BasicNameValuePair("action", "external"));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("id", openId));
		params.add(new BasicNameValuePair("name", nickName));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("deviceid", PushManager.getToken(this)));
		params.add(new BasicNameValuePair("channelid", "" + AppAccessor.channelId));
		params.add(new BasicNameValuePair("platform", "1"));
		params.add(new BasicNameValuePair("headimg", headImage));
		params.add(new BasicNameValuePair("gender", gender + ""));
		params.add(new BasicNameValuePair("unionid", unionId));
		// If the package lookup fails, versionName stays null and is sent that way.
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("version", versionName));
		String url = HttpUtil.baseUrl + HttpUtil.apiPath + "user_j.ss";
		// arg2 is 0, so onMessage treats the reply as a non-account login and saves no
		// credentials.
		HttpUtil.postAsync(url, params, handler, MSG_LOGIN, 0);
		// The dialog is shown after the request is queued, and only if it is not already visible.
		if (!loggingIn && loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.setMessage("登录中");
			loadingDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes pending handler messages and the delayed retry so neither runs against a
		// destroyed activity.
		loggingIn = true;
		handler.removeCallbacksAndMessages(null);
		loginButton.removeCallbacks(retryRunnable);
		super.onDestroy();
	}

	/**
	 * A field initializer, so it is created with the activity even though it is declared after
	 * onDestroy.
	 */
	private Runnable retryRunnable = new LoginTimeoutTask(this);

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_LOGIN) {
			// The dialog is closed on every reply, whether it succeeded, timed out or failed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (msg.arg1 == HttpUtil.resultSuccess) { // 请求成功
				String info = new ResponseParser().parseLogin((String) msg.obj);
				if ("ok".equals(info)) {
					// Only account logins keep the name and password, both in UserSession statics
					// and in preferences, which is where initViews reads them next time.
					if (msg.arg2 == ACCOUNT_LOGIN) { // 账号方式登录
						PrefsStore prefs = new PrefsStore(LoginActivity.this, "68wan_h5box_user");
						UserSession.lastLoginUserName = nameEdit.getText().toString();
						UserSession.lastLoginPassword = passwordEdit.getText().toString();
						prefs.putString("lastLoginUserName", UserSession.lastLoginUserName);
						prefs.putString("lastLoginUserPassword", UserSession.lastLoginPassword);
					}
					// A parser result of "ok" finishes with RESULT_OK; any other text is shown to
					// the user as the error.
					this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(info);
				}
			} else if (msg.arg1 == HttpUtil.resultTimeout) { // 请求超时
				showToastRes(R.string.http_timeout);
			} else { // 请求出错
				showToastRes(R.string.http_error);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from an authorization screen, a retry is scheduled one second later;
		// onDestroy removes it if the screen closes first.
		if (authorizing) {
			loginButton.postDelayed(retryRunnable, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up by request code; codes with no matching handler give null
		// and are skipped.
		UMSsoHandler ssoHandler = socialService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
		// A successful registration counts as a login and is passed straight back to the caller.
		if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
