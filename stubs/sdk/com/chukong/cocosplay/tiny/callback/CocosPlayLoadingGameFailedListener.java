/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.CocosPlayLoadingGameFailedListener: callback for a game that failed to load.
 */
package com.chukong.cocosplay.tiny.callback;

public interface CocosPlayLoadingGameFailedListener {
    void onFailed(String gameKey);
}
