/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (the app calls it by its
 * obfuscated method names). No QQ/WeChat/Weibo: sign-in completes with a local identity per platform, made once on
 * this device and kept in the prefs file "umeng_socialize"; each sign-in gives a new access token. Results reach the
 * listeners on the main looper, as the real calls are async. A share posts nothing and reports success (200).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private static final String PREFS = "umeng_socialize";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String shareTitle;
    private String shareContent;
    private UMImage shareImage;
    private String targetUrl;

    UMSocialService() {
    }

    /** The configuration with the platform handlers. */
    public SocializeConfig c() {
        return SocializeConfig.getInstance();
    }

    /** Signs in (OAuth) on the platform: gives uid, openid and access_token. */
    public void a(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final String uid = localId(context, platform);
        final String token = newToken(context, platform);
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString("uid", uid);
                value.putString("openid", uid);
                value.putString("access_token", token);
                listener.onComplete(value, platform);
            }
        });
    }

    /** Fetches the signed-in user's profile on the platform (status 200 and the platform's keys). */
    public void a(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        String uid = localId(context, platform);
        String token = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(platform.name() + "_token", "");
        if (token.length() == 0) {
            token = newToken(context, platform);
        }
        String nickname = platform.name() + "用户" + uid.substring(0, 6);
        final Map<String, Object> info = new HashMap<String, Object>();
        if (platform == SHARE_MEDIA.QQ) {
            info.put("screen_name", nickname);
            info.put("gender", "男");
            info.put("profile_image_url", "");
        } else if (platform == SHARE_MEDIA.SINA) {
            info.put("screen_name", nickname);
            info.put("gender", 1);
            info.put("profile_image_url", "");
            info.put("uid", uid);
            info.put("access_token", token);
        } else {
            info.put("nickname", nickname);
            info.put("sex", 1);
            info.put("headimgurl", "");
            info.put("unionid", "union" + uid);
        }
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(200, info);
            }
        });
    }

    /** Share content: title, text, image and link of the next share. */
    public void setShareTitle(String title) {
        shareTitle = title;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage image) {
        shareImage = image;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    /** Shares the content to the platform. */
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        Log.d("UmengStandIn", "share to " + platform + ": " + shareTitle + " / " + shareContent + " / "
                + (shareImage == null ? null : shareImage.getUrl()) + " / " + targetUrl);
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 200);
            }
        });
    }

    private static synchronized String localId(Context context, SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = platform.name() + "_uid";
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uid).commit();
        }
        return uid;
    }

    private static synchronized String newToken(Context context, SHARE_MEDIA platform) {
        String token = UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(platform.name() + "_token", token).commit();
        return token;
    }
}
