/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.CocosPlayDownloadInBackgroundListener: callback for the game download moved to the background.
 */
package com.chukong.cocosplay.tiny.callback;

public interface CocosPlayDownloadInBackgroundListener {
    void onBackground(String reason);
}
