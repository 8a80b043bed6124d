/*
 * Splash screen. It posts a navigation task with a 500 ms delay, and requestLaunchGame fetches one
 * game by GameConfig.gameId. On success, the parsed game is stored in GameConfig, saved, and
 * passed to the activity for its runtime; if parsing yields nothing, the main screen opens
 * instead, and the splash finishes in both cases. A failed request or a missing connection shows a
 * dialog whose two buttons go to listeners holding this activity. Push registration runs in
 * onCreate.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PromptDialog;

/**
 * 启动页
 *
 */
public class LaunchActivity extends BaseActivity{
	
	/**
	 * Replies from getAsync arrive through this handler into onMessage.
	 */
	private Handler launchHandler;

	private static int MSG_LAUNCH_INFO = 100;

	private LoadingDialog progressDialog;
	
	PromptDialog retryDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_launch);
		
		// 设置handler
		launchHandler = new BaseActivityHandler(this);

		// 友盟统计设置
		com.umeng.a.f.d(false);
		com.umeng.a.f.a(60000L);
		com.umeng.a.f.d(this);

		// 延迟500毫秒执行
		launchHandler.postDelayed(new LaunchNavigationTask(this), 500);
		
		// 注册第三方的推送
		registerPush();

		com.umeng.a.f.b(this, "h5_events_index");
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed without reaching the default handling, so the splash stays until it
		// navigates.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onMessage(Message msg) {

		// Only the launch reply is handled here; the loading dialog is closed first, whatever the
		// result.
		if (msg.what == MSG_LAUNCH_INFO) {


			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (msg.arg1 == HttpUtil.resultSuccess) {

				ResponseParser parser = new ResponseParser();

				GameConfig.gameInfo = parser.parseGameInfo(
						(String) msg.obj);

				Intent intent;

				// A parsed game opens the activity matching its runtime, flagged as started from
				// the launch screen; otherwise the main screen is opened.
				if (GameConfig.gameInfo != null) {
					intent = new Intent(this,
							GameConfig.getActivityClass(GameConfig.gameInfo.getRuntime()));

					intent.putExtra("shortcut", true);
					intent.putExtra("launchstart", true);
					GameConfig.save(this, false);
					intent.putExtra("gameinfo", GameConfig.gameInfo);

				} else {
					intent = new Intent(this, MainActivity.class);
				}

				startActivity(intent);

				finish();
			} else {
				showRetryDialog();
			}
		}
	}

	/**
	 * 初始化导航页信息
	 */
	final void requestLaunchGame() {

		// 网络连接
		boolean networkState = HttpUtil.isNetworkConnected(this);

		// The request is issued before the dialog is shown. The dialog is created once and reused
		// if this method runs again.
		if (networkState) {

			HttpUtil.getAsync(HttpUtil.baseUrl + HttpUtil.apiPath + "game_j.ss?gid="
					+ GameConfig.gameId,
					launchHandler, MSG_LAUNCH_INFO, 0);

			if (progressDialog == null) {
				progressDialog = DialogFactory.createDialog(this, "正在获取数据", true, false);
			}
			progressDialog.show();
		} else {

			showRetryDialog();
		}

	}
	
	private void showRetryDialog() {
		// The dialog and its listeners are built on the first failure and reused afterwards.
		if (retryDialog == null) {

			retryDialog = DialogFactory.createAlertDialog(this, "重试", "跳过",
					"获取数据失败，请检查网络！", true, false);
			retryDialog.setPositiveListener(new LaunchDialogClickListener(this));
			retryDialog.setNegativeListener(new LaunchEnterClickListener(this));
		}

		retryDialog.show();
	}
	
	/**
	 * 注册推送
	 */
	private void registerPush() {

		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).enable();

		// 获取Token
		PushManager.token = UmengRegistrar.getRegistrationId(this);

		// The registration id may be null; it is logged only when set.
		if (PushManager.token != null) {
			Logger.debug("result", "Config.TOKEN:" + PushManager.token);
		}

	}
}
