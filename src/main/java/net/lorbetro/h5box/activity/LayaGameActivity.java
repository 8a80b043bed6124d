/*
 * Runs a Laya engine game inside the shared game-activity flow. initWebView sets up the plugin
 * manager with the game URL, orientation and full-screen flag. loadGameUrl then starts the engine
 * on a background executor, but only if the network is up. The engine reaches back through the
 * static instance to ask for login, payment and extra views, and every answer is returned through
 * LayaUtil. Lifecycle and configuration events are passed on to the plugin manager, and the
 * ILoadingView callbacks drive the inherited progress display.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.game.plugin.PluginProxy;
import com.minovan.iexternalinterface.ILoadingView;
import com.minovan.plugin.LayaPluginManager;
import com.minovan.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.lorbetro.h5box.MyApplication;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.HashUtil;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.LayaUtil;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class LayaGameActivity extends GameActivity implements ILoadingView {

	/**
	 * Set in initWebView and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance cannot wipe a newer one.
	 */
	public static LayaGameActivity instance;
	private FrameLayout gameContainer;
	PluginProxy pluginListener = new PluginProxy(this); // 插件监听器
	private String screenOrientation = "landscape"; // 横竖屏显示
	private boolean fullScreen = true; // 是否全屏显示
	/**
	 * Empty until initWebView sets it to "laya"; setupPlugin uses it as a directory name, so it
	 * gives the intended path only after initWebView has run.
	 */
	String engineType = ""; // 引擎类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayaUtil.init(this);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_egret_game);
		gameContainer = (FrameLayout) findViewById(R.id.framelayout_game);
	}

	@Override
	protected void initWebView() {
		// The singleton is initialized before any option below is set on it.
		LayaPluginManager.getInstance().initialize(this, LayaGameActivity.this, pluginListener);
		screenOrientation = "landscape";
		engineType = "laya";
		// Landscape is the default: only a game marked portrait switches it, and a null gameInfo
		// keeps landscape.
		if(gameInfo != null && gameInfo.getOrientation() == GameInfo.ORIENTATION_PORTRAIT) {
			screenOrientation = "portrait";
		}
		LayaPluginManager.getInstance().setOption("url", gameInfo.getUrl());
		LayaPluginManager.getInstance().setScreenOrientation(screenOrientation);
		LayaPluginManager.getInstance().setFullScreen(fullScreen);
		instance = this;
	}

	/**
	 * Left empty because the engine plugin loads the game, not a web view, so inherited load and
	 * reload calls do nothing here.
	 */
	@Override
	protected void loadPage(String url) {
	}

	@Override
	protected void reloadPage() {
	}

	@Override
	protected void showSharePopup() {
		shareWindow.showAtLocation(gameContainer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 准备引擎插件目录, 在启动引擎前运行
	 */
	void setupPlugin() {
		// Creates plugins/<engineType> under the app files directory; with engineType "laya" that
		// is plugins/laya.
		FileUtils.createDir(FileUtils.getFilesDir(this), "plugins" + File.separator + engineType);
	}

	/**
	 * 调用引擎运行游戏
	 */
	@Override
	protected void loadGameUrl() {
		// With a connection, the progress view is hidden and the plugin start runs on the shared
		// executor off the UI thread; without one, nothing starts and only a toast is shown.
		if(HttpUtil.isNetworkConnected(this)) {
			hideProgress();
			MyApplication.executor.execute(new LayaPluginStarter(this));
		} else {
			showToast("请连接网络后重新再进游戏！");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LayaPluginManager.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LayaPluginManager.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if it still names this activity.
		if (instance == this) {
			instance = null;
		}
		LayaUtil.destroy();
		super.onDestroy();
		LayaPluginManager.getInstance().onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayaPluginManager.getInstance().onConfigurationChanged(newConfig);
	}

	/**
	 * 将view添加到窗口
	 *
	 * @param view
	 */
	public void addCustomView(View view) {
		// A null view is ignored.
		if (view != null) {
			gameContainer.addView(view);
		}
	}

	/**
	 * 生成返回给引擎的登录信息
	 */
	public String buildLoginInfo() {
		try {
			// Only a logged-in user gets a token. When no user is logged in, or building the JSON
			// throws, the method falls through to the fixed state 0 string.
			if (UserSession.isLoggedIn()) {
				JSONObject result = new JSONObject();
				result.put("state", 1);
				// 保存到用户偏好设置的access token
				PrefsStore prefs = new PrefsStore(LayaGameActivity.this, "68wan_h5box_user");
				// Both keys are scoped per user and per game, so each game keeps its own token and
				// expiry.
				String key = "user_" + UserSession.currentUser.getId() +
						"_" + gameInfo.getId() + "_token";
				String accessToken = prefs.getString(key, null);
				String expireTimeKey = "user_" + UserSession.currentUser.getId() +
						"_" + gameInfo.getId() + "_token_expiretime";
				int expireTime = prefs.getInt(expireTimeKey, 0);
				// Example: at now = 1,000,000 s a new token is hashed with expiry 1,604,800 (7
				// days), but 1,345,600 (4 days) is stored. Any later call before 1,345,600 reuses
				// the token and reports 1,345,600 + 259,200 = 1,604,800, the same 7-day expiry
				// that went into the hash.
				if (expireTime < System.currentTimeMillis() / 1000L) {
					// 本地记录4天后过期
					int storedExpireTime = (int) ((System.currentTimeMillis() + 345600000L) / 1000L);
					// token有效期7天
					expireTime = (int) ((System.currentTimeMillis() + 604800000L) / 1000L);
					// 生成游戏专用access token
					try {
						// If hashing throws, accessToken keeps the value read from prefs, and that
						// value is what gets saved below.
						accessToken = HashUtil.hash(UserSession.currentUser.getOpenId() + gameInfo.getId() + "_" + expireTime);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					prefs.putString(key, accessToken);
					prefs.putInt(expireTimeKey, storedExpireTime);
				} else {
					// 本地记录的是4天的缓存期限, 令牌的有效期还要再多3天
					expireTime += 259200;
				}
				// The openid is the user's open id followed by the game id, the same prefix that
				// goes into the token hash.
				result.put("openid", UserSession.currentUser.getOpenId() + gameInfo.getId());
				result.put("access_token", accessToken);
				result.put("expire_time", expireTime);
				return result.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "{state:0}"; // 未登录或出错时返回给引擎信息
	}

	/**
	 * 引擎发起登录请求
	 */
	public void loginFromEngine() {
		// When already logged in, the engine is answered at once. Otherwise the login screen opens
		// and its result is answered in onActivityResult.
		if (UserSession.isLoggedIn()) {
			LayaUtil.onLoginBack(buildLoginInfo());
		} else {
			requestLogin();
		}
	}

	/**
	 * 引擎发起支付请求
	 */
	public void payFromEngine(String productId, int price, int intPrice, String productName, String productDesc) {
		// A user who is not logged in gets an immediate payment failure, with no login prompt.
		if (UserSession.isLoggedIn()) {
			startPay(productId, price, intPrice, productName, productDesc);
		} else {
			LayaUtil.onPayBack(false);
		}
	}

	/**
	 * 引擎发起的另一种支付请求
	 */
	public void testPayFromEngine(String productId, int price, int intPrice, String productName, String productDesc) {
		// Same login gate as payFromEngine, but it starts the test payment path.
		if (UserSession.isLoggedIn()) {
			startTestPay(productId, price, intPrice, productName, productDesc);
		} else {
			LayaUtil.onPayBack(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 引擎发起的登录(没有登录框)不重新加载游戏: 引擎已在运行
		if (requestCode != REQUEST_LOGIN || (loginDialog != null && loginDialog.isShowing())) {
			// Base handling runs for every other request code, and for login only while the login
			// dialog is showing; a login the engine started skips it so the running game is not
			// reloaded.
			super.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == REQUEST_LOGIN) { // 由登录页面跳转过来
			// Every login result is reported back to the engine, with fresh login info on success
			// and state 0 otherwise.
			if (resultCode == RESULT_OK) {
				LayaUtil.onLoginBack(buildLoginInfo());
			} else {
				LayaUtil.onLoginBack("{state:0}");
			}
		}
	}

	@Override
	protected void notifyPayResult(boolean success, String payData) {
		// Only the success flag reaches the engine; payData is not passed on.
		LayaUtil.onPayBack(success);
	}

	/**
	 * 游戏加载开始
	 */
	@Override
	public void LoadingStart() {
		loadingHint.setText("正在加载laya引擎，请稍后...");
		runOnUiThread(new LayaRefreshTask(LayaGameActivity.this));
	}

	/**
	 * 游戏加载进度反馈
	 *
	 * @param p 加载进度
	 */
	@Override
	public void LoadingProgress(int p) {
		// Updates are dropped while progress is hidden. Removing the pending runnable before
		// posting keeps at most one refresh queued, so rapid calls collapse into one refresh that
		// reads the latest progressValue.
		if (progressVisible) {
			progressValue = p;
			progressLayout.removeCallbacks(progressRunnable);
			progressLayout.post(progressRunnable);
		}
	}

	/**
	 * 游戏加载结束
	 */
	@Override
	public void LoadingFinish() {
		if (progressVisible) {
			// Finishing forces the display to 100 even if the last reported progress was lower.
			progressValue = 100;
			progressLayout.removeCallbacks(progressRunnable);
			progressLayout.post(progressRunnable);
		}
	}
}
