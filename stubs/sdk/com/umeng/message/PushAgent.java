/*
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent.
 * No push server: enabling push registers the device locally (see UmengRegistrar); nothing is ever pushed.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Marks an app start; the stand-in keeps no statistics. */
    public void onAppStart() {
    }

    /** Enables push: the device gets its registration id. */
    public void enable() {
        UmengRegistrar.getRegistrationId(context);
    }
}
