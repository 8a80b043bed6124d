/*
 * Adds up foreground time and game play time, and starts install reports through HttpUtil. Calls
 * must come in pairs, onActivityResume then onActivityPause and onGameStart then onGameStop. The
 * start times are static, and zero means nothing is open, so an unpaired stop call is ignored. A
 * report is sent only while its preference key still reads true, which is also its default.
 */
package net.lorbetro.h5box.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import net.lorbetro.h5box.model.GameInfo;

/**
 * Reports the install once (post_install) and, once it is in real use, the valid install:
 * after VALID_USE_TIME of foreground time in total (no action), on the first game start (action
 * "game") and on the first game played for VALID_PLAY_TIME (action "play"). Each report is made
 * until the server accepts it, which stores false under its key.
 */
public class ValidityTracker {

	public static final String POST_VALID_INSTALL_KEY = "post_valid_install";

	private static final long VALID_USE_TIME = 5 * 60 * 1000;
	private static final long VALID_PLAY_TIME = 60 * 1000;

	private static long resumeTime = 0;
	private static long gameStartTime = 0;

	public static void checkPostInstall(Activity activity) {
		if (new PrefsStore(activity).getBoolean("post_install", true)) {
			HttpUtil.reportInstall(activity.getApplicationContext());
		}
	}

	public static void onActivityResume(Activity activity) {
		resumeTime = SystemClock.elapsedRealtime();
	}

	public static void onActivityPause(Activity activity) {
		if (resumeTime == 0) {
			return;
		}
		PrefsStore prefs = new PrefsStore(activity);
		// Example: 240000 ms already stored plus a 90000 ms visit gives 330000, past the 300000 ms
		// limit, so report(activity, null) runs. The total is kept after that and keeps growing.
		long useTime = prefs.getLong("use_time", 0) + SystemClock.elapsedRealtime() - resumeTime;
		// Zeroed so a second pause without a resume adds nothing.
		resumeTime = 0;
		prefs.putLong("use_time", useTime);
		if (useTime >= VALID_USE_TIME) {
			report(activity, null);
		}
	}

	public static void onGameStart(Activity activity, GameInfo gameInfo) {
		gameStartTime = SystemClock.elapsedRealtime();
		report(activity, "game");
	}

	public static void onGameStop(Activity activity) {
		if (gameStartTime == 0) {
			return;
		}
		long playTime = SystemClock.elapsedRealtime() - gameStartTime;
		gameStartTime = 0;
		// Only one unbroken session is measured; shorter sessions are not added together.
		if (playTime >= VALID_PLAY_TIME) {
			report(activity, "play");
		}
	}

	private static void report(Context context, String action) {
		// The keys are post_valid_install for time in use, and post_valid_install_game or
		// post_valid_install_play for the two actions.
		String key = action == null ? POST_VALID_INSTALL_KEY : POST_VALID_INSTALL_KEY + "_" + action;
		if (new PrefsStore(context).getBoolean(key, true)) {
			HttpUtil.reportValidInstall(context.getApplicationContext(), action);
		}
	}
}
