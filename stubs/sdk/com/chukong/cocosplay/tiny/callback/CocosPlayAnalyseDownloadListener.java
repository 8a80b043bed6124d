/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.CocosPlayAnalyseDownloadListener: callback for the game download progress of the analysed game.
 */
package com.chukong.cocosplay.tiny.callback;

public interface CocosPlayAnalyseDownloadListener {
    void onRetry();
    void onProgress(Long downloadedSize, Long totalSize);
    void onDownloadSuccess(String gameKey);
    void onDownloadStart(String gameKey);
    void onDownloadFailed(String reason);
    void onDownloadCancel();
}
