/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent.
 * No analytics server is contacted: page and session calls are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
        Log.d("UmengStandIn", "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d("UmengStandIn", "pause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        Log.d("UmengStandIn", "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d("UmengStandIn", "page end " + page);
    }
}
