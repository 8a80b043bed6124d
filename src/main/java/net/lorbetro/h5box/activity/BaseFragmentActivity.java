/*
 * Shared base for fragment-based screens, matching BaseActivity except that it starts no push
 * agent and records no analytics page start or end. It sets up a reusable toast, a ScreenAdapter
 * and an optional FloatChatHead banner. onStart and onStop update AppAccessor's shared count, so
 * foreground work runs at a count of 1 and background work below 1. A BaseFragmentActivityHandler
 * forwards posted messages to onMessage.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.ScreenAdapter;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.util.ValidityTracker;
import net.lorbetro.h5box.view.FloatChatHead;
import net.lorbetro.h5box.view.PromptDialog;

/**
 * 基础FragmentActivity，有Toast和自动适应屏幕的类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Keeps the last toast so that a new message cancels it instead of stacking.
	 */
	private Toast toast;

	PromptDialog reloginDialog;

	protected ScreenAdapter helper;

	protected BaseFragmentActivityHandler handler;
	
	/**
	 * onCreate is the only place that reads this, so it must be set before super.onCreate runs.
	 */
	protected boolean showBanner;
	private FloatChatHead statusBanner;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new Toast(this);
		helper = new ScreenAdapter(this);
		if (showBanner) {
			initStatusBanner();
		}
	}

	private void initStatusBanner() {
		statusBanner = new FloatChatHead(this);
		addContentView(statusBanner, statusBanner.layoutParams);
	}

	public void showToast(String message) {
		if (toast != null) {
			toast.cancel();
		}
		// Each call builds a new Toast after cancelling the previous one, so only the latest
		// message shows.
		toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToastRes(int message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		FloatChatHead.adoptMargins(statusBanner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatManager.getInstance().setActivity(this);
		MobclickAgent.onResume(this);
		FloatChatHead.bindBadge(statusBanner);
	}

	/**
	 * Foreground work runs only when updateResumeCount returns exactly 1 here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(AppAccessor.updateResumeCount(this, true) == 1) {
			Logger.log("result", "foreground");
			ChatManager.getInstance().onResume();
			ValidityTracker.onActivityResume(this);
		}
	}
	
	/**
	 * Background work runs only when updateResumeCount returns below 1. The user is saved before the
	 * process may be ended by System.exit.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(AppAccessor.updateResumeCount(this, false) < 1) {
			Logger.log("result", "background");
			ChatManager.getInstance().onPause();
			ValidityTracker.onActivityPause(this);
			UserSession.saveUser(this);
			if (AppAccessor.isExitPending(this)) {
				Logger.log("result", "exit delay");
				System.exit(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the queue keeps messages from reaching an activity that is being destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	/**
	 * Subclass hook for handler messages; the base version does nothing.
	 */
	protected void onMessage(Message msg) {

	}

	public void showReloginDialog() {
		// The dialog is built once and reused, and it is shown only when it isn't already on
		// screen.
		if (reloginDialog == null) {
			reloginDialog = DialogFactory.createAlertDialog(this, "重新登录", "退出", "你的账号刚刚在别处登录,请重新登录,若不是本人操作,请及时更换密码!", true, false);
			reloginDialog.setTitle("下线通知");
			reloginDialog.showTitle();
			reloginDialog.setPositiveListener(new BaseFragmentReloginClickListener(this));
		}
		if (reloginDialog != null && !reloginDialog.isShowing()) {
			reloginDialog.show();
		}
	}

	/**
	 * The weak reference lets a finished activity be collected; messages sent after that are
	 * dropped.
	 */
	static class BaseFragmentActivityHandler extends Handler {

		private WeakReference<BaseFragmentActivity> activity;

		public BaseFragmentActivityHandler(BaseFragmentActivity activity) {
			this.activity = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragmentActivity _activity = activity.get();
			if (_activity != null) {
				_activity.onMessage(msg);
			}
		}

	}
}
