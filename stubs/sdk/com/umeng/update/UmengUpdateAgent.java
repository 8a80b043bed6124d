/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (the app calls it by its obfuscated
 * method names a/b/c). No update server: a check answers "no update" (status 1) unless a test has set another
 * answer with setTestAnswer. The answer reaches the listener on the main looper, as the real check is async.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** Status codes given to the listener. */
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;
    private static int answer = STATUS_NO_UPDATE;

    /** Test hook: the status the next checks answer with (0 update, 1 none, 2 no wifi, 3 timeout). */
    public static void setTestAnswer(int status) {
        answer = status;
    }

    /** Restores the default settings: drops the listener. */
    public static void a() {
        listener = null;
    }

    /** Settings of the check (wifi only, auto popup ...): the stand-in shows no popup and asks no server. */
    public static void a(boolean flag) {
    }

    public static void b(boolean flag) {
    }

    public static void c(boolean flag) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Starts an update check. */
    public static void c(Context context) {
        final int status = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, status == STATUS_UPDATE ? new UpdateResponse() : null);
                }
            }
        });
    }
}
