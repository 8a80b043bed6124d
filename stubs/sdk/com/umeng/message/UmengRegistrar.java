/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar.
 * Gives the device token: made once on this device and kept across runs in the app's prefs (file "umeng_push").
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
    private static final String PREFS = "umeng_push";
    private static final String KEY_TOKEN = "device_token";

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
