/*
 * Holds the current LayaGameActivity in a static field between init and destroy, and every engine
 * call reads it, so a call outside that window finds null. login alone switches to the UI thread,
 * capturing the activity first so that a destroy in between cannot clear it. checkLogin, pay and
 * testPay run on the caller's thread. Login and payment results go back to the LayaSdk singleton.
 */
package net.lorbetro.h5box.util;

import com.renvirel.sdk.LayaSdk;

import net.lorbetro.h5box.activity.LayaGameActivity;

/**
 * Laya游戏端(com.renvirel.sdk.LayaSdk)通过反射调用的静态方法, 转给当前的LayaGameActivity;
 * 登录和支付的结果再交回LayaSdk
 */
public class LayaUtil {

	private static LayaGameActivity activity;

	public static void init(LayaGameActivity gameActivity) {
		activity = gameActivity;
	}

	public static void destroy() {
		activity = null;
	}

	/**
	 * 已登录时返回登录信息, 否则"{state:0}"
	 */
	public static String checkLogin() {
		return activity.buildLoginInfo();
	}

	public static void login() {
		final LayaGameActivity gameActivity = activity;
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gameActivity.loginFromEngine();
			}
		});
	}

	public static void pay(String productId, int price, int intPrice, String productName, String productDesc) {
		activity.payFromEngine(productId, price, intPrice, productName, productDesc);
	}

	public static void testPay(String productId, int price, int intPrice, String productName, String productDesc) {
		activity.testPayFromEngine(productId, price, intPrice, productName, productDesc);
	}

	public static void onLoginBack(String info) {
		LayaSdk.getInstance().onCallback(info);
	}

	public static void onPayBack(boolean success) {
		LayaSdk.getInstance().onPayback(success);
	}
}
