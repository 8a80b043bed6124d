/*
 * Stand-in for the Laya plug-in's com.minovan.iexternalinterface.ILoadingView: the host's loading display, told by
 * the engine how far the game has loaded.
 */
package com.minovan.iexternalinterface;

public interface ILoadingView {
    void LoadingStart();

    void LoadingProgress(int progress);

    void LoadingFinish();
}
