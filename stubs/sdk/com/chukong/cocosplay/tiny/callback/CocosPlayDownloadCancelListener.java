/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.CocosPlayDownloadCancelListener: callback for a cancelled game download.
 */
package com.chukong.cocosplay.tiny.callback;

public interface CocosPlayDownloadCancelListener {
    void onCancel(String gameKey);
}
