/*
 * Stand-in for the CocosPlay SDK's log helper com.chukong.cocosplay.gamehall.utils.CKLog.
 */
package com.chukong.cocosplay.gamehall.utils;

import android.util.Log;

public class CKLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
