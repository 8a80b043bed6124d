/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.CocosPlayGameStartListener: callback for the game start.
 */
package com.chukong.cocosplay.tiny.callback;

public interface CocosPlayGameStartListener {
    void onGameStart(String gameKey);
}
