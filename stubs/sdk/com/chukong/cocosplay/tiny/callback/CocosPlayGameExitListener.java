/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.CocosPlayGameExitListener: callback for the game's own exit.
 */
package com.chukong.cocosplay.tiny.callback;

public interface CocosPlayGameExitListener {
    void onGameExit(String gameKey);
}
