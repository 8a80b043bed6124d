/*
 * Handles every tap on the user screen. Entries that need an account check UserSession.isLoggedIn
 * and, when logged out, start the login flow with an empty bundle and REQUEST_REFRESH_USER. Other
 * entries open their screens directly. The same handler also clears the lucky-wheel and update
 * badges, opens the cache-purge confirmation, starts a manual update check, and logs out.
 * needsRefresh is set before opening the user center, profile, account and lucky-wheel screens.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.update.UmengUpdateAgent;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.command.Constants;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.UserSession;

class UserClickListener implements View.OnClickListener {
	
	UserActivity activity;
	
	UserClickListener(final UserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		Bundle args;
		Intent intent;
		switch (view.getId()) {
			case R.id.textview_back:
				activity.finish();
				break;
			case R.id.linearlayout_head:
				if (UserSession.isLoggedIn()) {
					activity.needsRefresh = true;
					intent = new Intent(activity, UserCenterActivity.class);
					// The user center receives the current user's id as the "userid" extra.
					intent.putExtra("userid", UserSession.currentUser.getId());
					activity.startActivity(intent);
				} else {
					args = new Bundle();
					LoginLauncher.startLoginForResult(activity, args, UserActivity.REQUEST_REFRESH_USER);
				}
				break;
			case R.id.textview_forward:
				if (UserSession.isLoggedIn()) {
					activity.needsRefresh = true;
					activity.openActivity(MyInfoActivity.class);
				} else {
					args = new Bundle();
					LoginLauncher.startLoginForResult(activity, args, UserActivity.REQUEST_REFRESH_USER);
				}
				break;
			case R.id.linearlayout_recharge:
				if (UserSession.isLoggedIn()) {
					activity.needsRefresh = true;
					activity.openActivity(AccountActivity.class);
				} else {
					args = new Bundle();
					LoginLauncher.startLoginForResult(activity, args, UserActivity.REQUEST_REFRESH_USER);
				}
				break;
			// Both game lists open MyGameActivity; gametype 1 is used for textview_game_my and 2
			// for textview_game_test.
			case R.id.textview_game_my:
				if (UserSession.isLoggedIn()) {
					intent = new Intent(activity, MyGameActivity.class);
					intent.putExtra("gametype", 1);
					activity.startActivity(intent);
				} else {
					args = new Bundle();
					LoginLauncher.startLoginForResult(activity, args, UserActivity.REQUEST_REFRESH_USER);
				}
				break;
			case R.id.textview_game_test:
				if (UserSession.isLoggedIn()) {
					intent = new Intent(activity, MyGameActivity.class);
					intent.putExtra("gametype", 2);
					activity.startActivity(intent);
				} else {
					args = new Bundle();
					LoginLauncher.startLoginForResult(activity, args, UserActivity.REQUEST_REFRESH_USER);
				}
				break;
			// The cocos games screen and the feedback screen open without a login check.
			case R.id.textview_game_cocos:
				intent = new Intent(activity, CocosGamesActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.linearlayout_lucky_wheel:
				activity.needsRefresh = true;
				// Only the first tap while luckyWheelBadge is set clears it, lowers the unread count and
				// hides the badge.
				if (PushManager.luckyWheelBadge) {
					PushManager.luckyWheelBadge = false;
					AppAccessor.addUnreadCount(activity, -1);
					activity.luckyWheelNotification.setVisibility(View.GONE);
				}
				intent = new Intent(activity, LuckyWheelActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.textview_suggestion_feedback:
				intent = new Intent(activity, AdviseActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.linearlayout_purge_cache:
				if (activity.purgeCacheDialog == null) {
					// The confirmation dialog is built on first use. On later taps only its
					// message is replaced, so it always shows the current cacheText.
					// UserPurgeCacheDialogListener receives this listener so that it can reach the
					// activity.
					activity.purgeCacheDialog = DialogFactory.createConfirmDialog(activity, "立即清除", "以后再说", "缓存大小为" + activity.cacheText.getText(), new UserPurgeCacheDialogListener(this));
				} else {
					activity.purgeCacheDialog.setMessage("缓存大小为" + activity.cacheText.getText());
				}
				activity.purgeCacheDialog.show();
				break;
			case R.id.linearlayout_version_update:
				// The update badge is cleared only when Constants.UPDATE_AVAILABLE is set; the check
				// dialog shows either way.
				if (Constants.UPDATE_AVAILABLE) {
					if (PushManager.updateBadge) {
						PushManager.updateBadge = false;
						AppAccessor.addUnreadCount(activity, -1);
						activity.versionUpdateNotification.setVisibility(View.GONE);
					}
				}
				if (activity.updateCheckDialog == null) {
					activity.updateCheckDialog = DialogFactory.createDialog(activity, "正在检测更新", true, false);
				}
				activity.updateCheckDialog.show();
				// updateCheckDialog must exist before these calls, because UpdateListener dismisses it
				// on every result.
				UmengUpdateAgent.a();
				UmengUpdateAgent.c(activity);
				UmengUpdateAgent.a(false);
				UmengUpdateAgent.setUpdateListener(activity.updateListener);
				break;
			case R.id.textview_logout:
				if (UserSession.isLoggedIn()) {
					// goldUpdateDisabled is set before the session is cleared. refreshUserInfo
					// then redraws the screen for the logged-out state.
					activity.goldUpdateDisabled = true;
					UserSession.logout(activity, true);
					activity.refreshUserInfo();
				} else {
					args = new Bundle();
					LoginLauncher.startLoginForResult(activity, args, UserActivity.REQUEST_REFRESH_USER);
				}
				break;
		}
	}

}
