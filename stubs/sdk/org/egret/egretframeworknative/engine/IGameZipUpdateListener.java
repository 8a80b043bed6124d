/*
 * Stand-in for the Egret native framework's org.egret.egretframeworknative.engine.IGameZipUpdateListener:
 * progress of the game package update, reported to the runtime's loading view.
 */
package org.egret.egretframeworknative.engine;

public interface IGameZipUpdateListener {
    void onGameZipUpdateProgress(float progress);

    void onGameZipUpdateError();

    void onGameZipUpdateSuccess();
}
