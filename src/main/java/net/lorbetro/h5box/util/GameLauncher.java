/*
 * Counts one game launch through GameConfig and sets a static flag that stays true for the rest of
 * the process.
 */
package net.lorbetro.h5box.util;

import android.app.Activity;

/**
 * 启动页直接进入游戏(launchstart)时的一次性处理: 记录启动游戏的次数
 */
public class GameLauncher {

	public static boolean initialized = false;

	public static void init(Activity activity) {
		// 启动次数达到GameConfig.launchLimit后, 启动页不再直接进入游戏
		GameConfig.incrementLaunchCount(activity);
		initialized = true;
	}
}
