/*
 * Stand-in for the Umeng social SDK's configuration object (UMSocialService.c()): keeps the platform
 * handlers that were added, by request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();
    private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

    public static SocializeConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void add(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    /** The handler that owns an activity request code, or null. */
    public synchronized UMSsoHandler a(int requestCode) {
        return handlers.get(requestCode);
    }
}
