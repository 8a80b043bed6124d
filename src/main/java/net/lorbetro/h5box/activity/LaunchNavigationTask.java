package net.lorbetro.h5box.activity;

import android.content.Intent;

import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.PrefsStore;

class LaunchNavigationTask implements Runnable {

	final LaunchActivity activity;

	LaunchNavigationTask(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent i = null;
		if (GameConfig.isLaunchable()) {
			// If the game is launchable but its info is still missing, it is requested again and
			// this activity stays open.
			if (GameConfig.gameInfo == null) {
				activity.requestLaunchGame();
				return;
			}
			// Opens the game screen picked by the game's rating.
			i = new Intent(activity, GameConfig.getActivityClass(GameConfig.gameInfo.getRuntime()));
			i.putExtra("gameinfo", GameConfig.gameInfo);
			i.putExtra("shortcut", true);
			i.putExtra("launchstart", true);
		} else if (new PrefsStore(activity).getBoolean("launchFirst_1.4.0", true)) {
			// 该版本第一次启动：先显示引导页（GuideActivity记录已显示过）
			i = new Intent(activity, GuideActivity.class);
		} else {
			i = new Intent(activity, MainActivity.class);
		}
		activity.startActivity(i);
		activity.finish();
	}
}
