/*
 * Stand-in for the Umeng analytics SDK's obfuscated configuration/event class com.umeng.a.f.
 * No analytics server is contacted: settings are kept and events are only written to the log.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class f {
    private static boolean crashReport = true;
    private static long sessionInterval = 30000L;

    /** Turns crash reporting on or off. */
    public static void d(boolean enabled) {
        crashReport = enabled;
    }

    /** Sets how long the app may stay in the background before a new session starts. */
    public static void a(long interval) {
        sessionInterval = interval;
    }

    /** Starts the analytics session for the app. */
    public static void d(Context context) {
        Log.d("UmengStandIn", "session start " + context.getPackageName() + " crash=" + crashReport + " interval=" + sessionInterval);
    }

    /** Records an event. */
    public static void b(Context context, String eventId) {
        Log.d("UmengStandIn", "event " + eventId);
    }
}
