/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.iapppaysecservice.utils.SharedPrefs: the SDK's stored settings
 * (prefs file "fentenix_pay"; e.g. the game card operators "dianka_num" and "dianka_<i>" = "key#name").
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private final SharedPreferences prefs;

    public SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("fentenix_pay", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
