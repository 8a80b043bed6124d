/*
 * Sends messages to android.util.Log at debug, verbose, info and error levels; concatenating with
 * "" logs a null message as the text null.
 */
package net.lorbetro.h5box.util;

import android.util.Log;

/**
 * Log output under the caller's tag.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, "" + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
