/*
 * Stand-in for the pay SDK's com.fentenix.mpay.tools.PayRequest: collects the order parameters and signs them
 * (here: the parameters as JSON, with an MD5 of JSON and key). The check of a payment result's signature refuses
 * every signature, unless a test has set it to accept with setTestSignAccepted.
 */
package com.fentenix.mpay.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class PayRequest {
    private static boolean signAccepted = false;
    private final JSONObject params = new JSONObject();

    /** Test hook: whether isLegalSign accepts. */
    public static void setTestSignAccepted(boolean accepted) {
        signAccepted = accepted;
    }

    public static boolean isLegalSign(String signValue, String key) {
        return signAccepted;
    }

    public void addParam(String name, Object value) {
        try {
            params.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String genSignedOrdingParams(String key) {
        String data = params.toString();
        return "transdata=" + data + "&sign=" + md5(data + key) + "&signtype=MD5";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
