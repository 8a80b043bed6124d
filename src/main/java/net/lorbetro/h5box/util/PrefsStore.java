/*
 * Wraps one SharedPreferences file chosen at construction: the default preferences, or a private
 * file of the given name. Reads return the default when a key is absent. A key stored with another
 * type makes the typed getter throw ClassCastException. Each put opens its own editor and commits
 * synchronously on the calling thread, so several puts mean several separate disk writes.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences by file name, or the app's default file. Every put commits at once, because
 * callers may end the process with System.exit right after a save.
 */
public class PrefsStore {

	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public PrefsStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
