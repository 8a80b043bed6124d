/*
 * Stand-in for the Egret launcher's org.egret.egretruntimelauncher.webview.IGameEngine: the host that the game page
 * asks to start the runtime with its options.
 */
package org.egret.egretruntimelauncher.webview;

import java.util.HashMap;

public interface IGameEngine {
    void start(HashMap<String, Object> options);
}
