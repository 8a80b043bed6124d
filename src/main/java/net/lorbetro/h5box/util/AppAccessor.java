/*
 * Every method resolves the application object through getApplicationContext and delegates to it.
 * Any Context of this process can therefore be passed, whether an activity, a service or the
 * application itself. The state lives in the application object, so it lasts as long as the
 * process.
 */
package net.lorbetro.h5box.util;

import android.content.Context;

import net.lorbetro.h5box.MyApplication;

/**
 * Static front for the process-wide state MyApplication keeps: the started-activity count, the
 * exit flag, the badge count and the channel id.
 */
public class AppAccessor {

	/**
	 * The channel id, set by MyApplication at start-up.
	 */
	public static int channelId;

	/**
	 * The cast holds only when the manifest's application class is MyApplication; any other
	 * Application class throws ClassCastException.
	 */
	public static MyApplication getApp(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	/**
	 * Counts an activity as started (true) or stopped (false) and returns the new count.
	 */
	public static int updateResumeCount(Context context, boolean start) {
		return getApp(context).updateResumeCount(start);
	}

	/**
	 * The number of started activities.
	 */
	public static int getResumeCount(Context context) {
		return getApp(context).getResumeCount();
	}

	public static boolean isExitPending(Context context) {
		return getApp(context).isExitPending();
	}

	public static void setExitPending(Context context, boolean exitPending) {
		getApp(context).setExitPending(exitPending);
	}

	/**
	 * Adds delta (+1 or -1) to the badge count.
	 */
	public static void addUnreadCount(Context context, int delta) {
		getApp(context).addUnreadCount(delta);
	}

	public static int getUnreadCount(Context context) {
		return getApp(context).getUnreadCount();
	}
}
