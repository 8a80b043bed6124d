/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.sso.UMSsoHandler: a platform's single-sign-on handler,
 * added to the SDK with i() and asked for activity results by request code.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Adds the platform to the SDK. */
    public void i() {
        SocializeConfig.getInstance().add(this);
    }

    /** Takes the platform app's activity result; the stand-in starts no platform app, so there is none to read. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
