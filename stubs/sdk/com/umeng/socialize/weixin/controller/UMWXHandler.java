/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.controller.UMWXHandler (WeChat sign-in platform).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(10086);
    }

    /** Whether the access token may be refreshed: the stand-in's tokens do not expire, so nothing changes. */
    public void e(boolean enabled) {
    }
}
