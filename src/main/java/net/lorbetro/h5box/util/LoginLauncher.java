/*
 * Starts LoginActivity under the caller's request code and copies any extras from the bundle; a
 * null bundle starts it with no extras. The caller must handle that same requestCode in
 * onActivityResult.
 */
package net.lorbetro.h5box.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.lorbetro.h5box.activity.LoginActivity;

/**
 * 打开登录页面，登录结果通过 onActivityResult 返回给调用的 Activity
 */
public class LoginLauncher {

	/**
	 * The bundle's entries become the intent's extras (e.g. isChatStart).
	 */
	public static void startLoginForResult(Activity activity, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
