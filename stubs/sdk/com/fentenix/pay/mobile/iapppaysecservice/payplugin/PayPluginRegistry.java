/*
 * Stand-in for the pay SDK's com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPluginRegistry: the face values
 * (in fen) of the prepaid cards each card pay plug-in takes.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class PayPluginRegistry {
    private static PayPluginRegistry instance;

    public static synchronized PayPluginRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new PayPluginRegistry();
        }
        return instance;
    }

    public List<String> getFaceValues(String pluginKey) {
        return Arrays.asList("1000", "2000", "3000", "5000", "10000", "30000", "50000");
    }
}
