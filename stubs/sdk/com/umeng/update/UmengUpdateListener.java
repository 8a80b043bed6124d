/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener: result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
