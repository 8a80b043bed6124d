/*
 * Keeps push-related process state in static fields: the registration token and three badge flags,
 * which all start false. getToken fills the token lazily. It asks the Umeng registrar only while
 * the token is null or empty, so a registration that completes later is picked up on a later call.
 */
package net.lorbetro.h5box.push;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.UmengRegistrar;

/**
 * The push device token, sent to the server as deviceid, and the badge flags the push and update
 * events set.
 */
public class PushManager {

	/**
	 * The push registration id, set at launch once push is registered.
	 */
	public static String token;

	/**
	 * Lucky-wheel badge flag.
	 */
	public static boolean luckyWheelBadge = false;

	/**
	 * Update badge flag.
	 */
	public static boolean updateBadge = false;

	/**
	 * Recharge badge flag.
	 */
	public static boolean rechargeBadge = false;

	/**
	 * Refreshes the token from the push registrar while it is still empty.
	 */
	public static String getToken(Context context) {
		if (TextUtils.isEmpty(token)) {
			token = UmengRegistrar.getRegistrationId(context);
		}
		return token;
	}
}
