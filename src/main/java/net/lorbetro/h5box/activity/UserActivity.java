/*
 * Shows the user's profile screen: nickname, avatar, gold balance, app version and cache size,
 * plus badge dots driven by PushManager flags, with every clickable entry sharing one listener.
 * onCreate builds the views, fills them from UserSession, then fires an async gold request whose
 * reply reaches onMessage through the handler under REQUEST_GOLD_INFO. The profile views are
 * redrawn again after a RESULT_OK for REQUEST_REFRESH_USER, on resume when needsRefresh is set,
 * and after the relogin dialog. UserClickListener, UpdateListener and UserCacheSizeTask are each
 * built with this activity.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.command.Constants;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.CacheManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PromptDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity {
	/**
	 * Request code for the gold query, reused as the message what value that onMessage switches
	 * on.
	 */
	public static final int REQUEST_GOLD_INFO = 100;
	/**
	 * Request code that onActivityResult treats as a signal to redraw the profile, but only
	 * together with RESULT_OK.
	 */
	public static final int REQUEST_REFRESH_USER = 300;
	LoadingDialog updateCheckDialog;
	private TextView backButton;
	private TextView nameText;
	private TextView accountText;
	private TextView versionUpdateText;
	private TextView purgeCacheText;
	private TextView gameMyText;
	private TextView suggestionFeedbackText;
	private TextView logoutText;
	private TextView versionText;
	TextView cacheText;
	private TextView gameTestText;
	private LinearLayout headLayout;
	private LinearLayout rechargeLayout;
	private LinearLayout versionUpdateLayout;
	private LinearLayout purgeCacheLayout;
	private AsyncImageView headImage;
	CacheManager cacheManager;
	private ImageView rechargeNotification;
	ImageView luckyWheelNotification;
	ImageView versionUpdateNotification;
	PromptDialog purgeCacheDialog;
	View gameTestDivider ;

	private View.OnClickListener clickListener = new UserClickListener(this);
	final com.umeng.update.UmengUpdateListener updateListener = new UpdateListener(this);

	Runnable cacheSizeTask;
	/**
	 * While true, onMessage discards gold replies and leaves the shown balance as is.
	 */
	boolean goldUpdateDisabled = false;
	/**
	 * Checked and cleared in onResume, so each time it is set it causes at most one redraw.
	 */
	boolean needsRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		cacheManager = new CacheManager(this);
		cacheSizeTask = new UserCacheSizeTask(this);
		// The handler must exist before requestGoldInfo runs, since that call hands it to HttpUtil
		// as the reply target; initViews must likewise come before refreshUserInfo, which writes
		// into the views it finds.
		handler = new BaseActivityHandler(this);
		initViews();
		refreshUserInfo();
		requestGoldInfo();
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.textview_back);
		TextView forwardButton = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		headLayout = (LinearLayout) findViewById(R.id.linearlayout_head);
		rechargeLayout = (LinearLayout) findViewById(R.id.linearlayout_recharge);
		accountText = (TextView) findViewById(R.id.textview_account);
		versionUpdateLayout = (LinearLayout) findViewById(R.id.linearlayout_version_update);
		purgeCacheLayout = (LinearLayout) findViewById(R.id.linearlayout_purge_cache);
		nameText = (TextView) findViewById(R.id.textview_name);
		versionUpdateText = (TextView) findViewById(R.id.textview_version_update);
		purgeCacheText = (TextView) findViewById(R.id.textview_purge_cache);
		gameMyText = (TextView) findViewById(R.id.textview_game_my);
		suggestionFeedbackText = (TextView) findViewById(R.id.textview_suggestion_feedback);
		logoutText = (TextView) findViewById(R.id.textview_logout);
		versionText = (TextView) findViewById(R.id.textview_version);
		cacheText = (TextView) findViewById(R.id.textview_cache);
		gameTestText = (TextView) findViewById(R.id.textview_game_test);
		TextView gameCocosText = (TextView) findViewById(R.id.textview_game_cocos);
		TextView luckyWheelText = (TextView) findViewById(R.id.textview_lucky_wheel);
		TextView rechargeText = (TextView) findViewById(R.id.textview_recharge);
		headImage = (AsyncImageView) findViewById(R.id.async_imageview_head);
		LinearLayout luckyWheelLayout = (LinearLayout) findViewById(R.id.linearlayout_lucky_wheel);
		rechargeNotification = (ImageView) findViewById(R.id.imageview_notification_recharge);
		luckyWheelNotification = (ImageView) findViewById(R.id.imageview_notification_lucky_wheel);
		versionUpdateNotification = (ImageView) findViewById(R.id.imageview_notification_version_update);
		gameTestDivider = findViewById(R.id.line_game_test);
		helper.scaleText(backButton);
		helper.scaleText(titleView);
		helper.scaleText(forwardButton);
		helper.scaleText(nameText);
		helper.scaleText(accountText);
		helper.scaleText(versionUpdateText);
		helper.scaleText(purgeCacheText);
		helper.scaleText(gameMyText);
		helper.scaleText(suggestionFeedbackText);
		helper.scaleText(logoutText);
		helper.scaleText(versionText);
		helper.scaleText(cacheText);
		helper.scaleText(gameTestText);
		helper.scaleText(luckyWheelText);
		helper.scaleText(rechargeText);
		helper.scaleText(gameCocosText);
		titleView.setText("我");
		forwardButton.setText("设置");
		try {
			// For a versionName of 1.2 the label reads V1.2; if the package lookup fails, the
			// label keeps its layout text.
			versionText.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The update badge needs both flags; an available update without the push badge flag stays
		// hidden.
		if (Constants.UPDATE_AVAILABLE && PushManager.updateBadge) {
			versionUpdateNotification.setVisibility(View.VISIBLE);
		} else {
			versionUpdateNotification.setVisibility(View.GONE);
		}
		if (PushManager.luckyWheelBadge) {
			luckyWheelNotification.setVisibility(View.VISIBLE);
		} else {
			luckyWheelNotification.setVisibility(View.GONE);
		}
		if (PushManager.rechargeBadge) {
			rechargeNotification.setVisibility(View.VISIBLE);
		} else {
			rechargeNotification.setVisibility(View.GONE);
		}
		// The cache size is read once here when the screen is built.
		cacheText.setText(new CacheManager(this).getCacheSizeText());
		backButton.setOnClickListener(clickListener);
		headLayout.setOnClickListener(clickListener);
		rechargeLayout.setOnClickListener(clickListener);
		versionUpdateLayout.setOnClickListener(clickListener);
		purgeCacheLayout.setOnClickListener(clickListener);
		gameMyText.setOnClickListener(clickListener);
		suggestionFeedbackText.setOnClickListener(clickListener);
		logoutText.setOnClickListener(clickListener);
		luckyWheelLayout.setOnClickListener(clickListener);
		gameTestText.setOnClickListener(clickListener);
		gameCocosText.setOnClickListener(clickListener);
		forwardButton.setOnClickListener(clickListener);
	}

	final void refreshUserInfo() {
		if (UserSession.isLoggedIn()) {
			nameText.setText(UserSession.currentUser.getNickname());
			headImage.setUrl(UserSession.currentUser.getHeadImg());
			// The balance label is a fixed prefix plus the stored gold, so a user with 50 gold
			// sees the prefix followed by 50.
			accountText.setText("账户余额：" + UserSession.currentUser.getGold());
			logoutText.setText("退出登录");
			// the game test entry is only shown to users that have test access
			if(UserSession.currentUser.getUserType()>0){
				gameTestText.setVisibility(View.VISIBLE);
				gameTestDivider.setVisibility(View.VISIBLE);
			}else{
				gameTestText.setVisibility(View.GONE);
				gameTestDivider.setVisibility(View.GONE);				
			}
		} else {
			// Guest state: placeholder name, no avatar, zero balance, a login label on the logout
			// entry, and the test entry hidden whatever the user type.
			nameText.setText("游客");
			headImage.setUrl(null);
			accountText.setText("账户余额：0");
			logoutText.setText("登录");
			gameTestText.setVisibility(View.GONE);
			gameTestDivider.setVisibility(View.GONE);
		}
	}

	private void requestGoldInfo() {
		// Nothing is sent for guests or when offline, so the balance set by refreshUserInfo stays
		// on screen.
		if (UserSession.isLoggedIn() && HttpUtil.isNetworkConnected(this)) {
			try {
				// The session token is URL-encoded as the uv query value; the response is
				// delivered to handler under REQUEST_GOLD_INFO.
				HttpUtil.getAsync(HttpUtil.baseUrl + HttpUtil.apiPath + "userinfo_gold_j.ss?uv=" + URLEncoder.encode(UserSession.sessionToken, "utf-8"), handler, REQUEST_GOLD_INFO, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a non-OK result, is passed to the base class unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_REFRESH_USER) {
			refreshUserInfo();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case REQUEST_GOLD_INFO:
			// A null reply object is skipped, as is any reply while gold updates are disabled.
			if (!goldUpdateDisabled && msg.obj != null) {
				try {
					JSONObject responseObject = new JSONObject((String) msg.obj);
					// Stored gold is overwritten only when msg equals ok and the user is still
					// logged in; a missing gold key stores 0.
					if ("ok".equals(responseObject.optString("msg")) && UserSession.isLoggedIn()) {
						UserSession.currentUser.setGold(responseObject.optInt("gold", 0));
					}
					// The label is redrawn from the stored gold even when the reply was not ok, so
					// it then shows the previous value.
					accountText.setText("账户余额：" + UserSession.currentUser.getGold());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void showReloginDialog() {
		super.showReloginDialog();
		// Redraws after the base class shows its dialog, so the screen matches whatever session
		// state that leaves behind.
		refreshUserInfo();
	}

	@Override
	protected void onResume() {
		// Redraws before the base onResume runs, then clears the flag so later resumes skip the
		// redraw until it is set again.
		if (needsRefresh) {
			refreshUserInfo();
			needsRefresh = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes any run of cacheSizeTask still queued on cacheText, so it cannot run after the
		// activity is destroyed.
		cacheText.removeCallbacks(cacheSizeTask);
		super.onDestroy();
	}
}
