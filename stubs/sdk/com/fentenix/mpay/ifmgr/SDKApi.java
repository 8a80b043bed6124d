/*
 * Stand-in for the pay SDK's entry point com.fentenix.mpay.ifmgr.SDKApi. There is no pay provider: every payment
 * answers "not paid" (code 1002, no signature) on the main looper, unless a test has set another answer with
 * setTestAnswer.
 */
package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SDKApi {
    /** Layout of the SDK's screens: 0 landscape, otherwise portrait. */
    public static int mScreenType;

    private static int answerCode = 1002;
    private static String answerSign = null;
    private static String answerInfo = "未支付";

    /** Test hook: the answer of the next payments. */
    public static void setTestAnswer(int code, String signValue, String resultInfo) {
        answerCode = code;
        answerSign = signValue;
        answerInfo = resultInfo;
    }

    public static void init(Activity activity, int screenType, String appId) {
        mScreenType = screenType;
    }

    /** Loads the SDK's pricing data ahead of a payment: the stand-in has none to load. */
    public static void preGettingData(Activity activity) {
    }

    public static void startPay(Activity activity, String signedParams, final IPayResultCallback callback) {
        final int code = answerCode;
        final String sign = answerSign;
        final String info = answerInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code, sign, info);
            }
        });
    }
}
