/*
 * Stand-in for the pay SDK's entry point com.fentenix.mpay.ifmgr.SDKApi. startPay shows the SDK's pay screen
 * (PayActivity: prepaid card payment com.fentenix.ui.NoCardPayView, and bank card payment with an SMS code through
 * com.zenbevio.pay.sdk.CardPayment) and, when that screen closes, reports to the
 * caller's callback the answer of the last payment made there, or "cancelled" (1003) when none was made. There is
 * no pay provider: every payment answers "not paid" (code 1002, no signature), unless a test has set another answer
 * with setTestAnswer.
 */
package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.plat.MyApplication;

import org.json.JSONObject;

public class SDKApi {
    /** Layout of the SDK's screens: 0 landscape, otherwise portrait. */
    public static int mScreenType;

    private static int answerCode = 1002;
    private static String answerSign = null;
    private static String answerInfo = "未支付";

    /** the caller's callback while the pay screen shows, and what it will be told */
    private static IPayResultCallback pending;
    private static int resultCode;
    private static String resultSign;
    private static String resultInfo;
    /** the order being paid (exorderno) and its signature */
    static String payOrder;
    static String payToken;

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

    /** Opens the pay screen for the signed order ("transdata=JSON&sign=..."; its price in fen). */
    public static void startPay(Activity activity, String signedParams, IPayResultCallback callback) {
        int price = 0;
        try {
            String data = signedParams.substring("transdata=".length(), signedParams.indexOf("&sign="));
            price = new JSONObject(data).optInt("price");
            payOrder = new JSONObject(data).optString("exorderno");
            payToken = signedParams.substring(signedParams.indexOf("&sign=") + 6, signedParams.indexOf("&signtype="));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().mPricingMessageResponse.getPriceInfo().price = price;
        pending = callback;
        resultCode = 1003;
        resultSign = null;
        resultInfo = "取消支付";
        activity.startActivity(new Intent(activity, PayActivity.class));
    }

    /** The provider's answer to a payment made on the pay screen, given to that screen's callback. */
    public static void answerPayment(final IPayResultCallback callback) {
        setResult(answerCode, answerSign, answerInfo);
        post(callback, resultCode, resultSign, resultInfo);
    }

    /** What the caller will be told when the pay screen closes. */
    static void setResult(int code, String sign, String info) {
        resultCode = code;
        resultSign = sign;
        resultInfo = info;
    }

    /** The pay screen closed: the caller learns the result. */
    static void closePay() {
        IPayResultCallback callback = pending;
        pending = null;
        if (callback != null) {
            post(callback, resultCode, resultSign, resultInfo);
        }
    }

    private static void post(final IPayResultCallback callback, final int code, final String sign, final String info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code, sign, info);
            }
        });
    }
}
