/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.callback.OnCocosPlaySDKDownloadListener: callback for the download of the CocosPlay runtime itself.
 */
package com.chukong.cocosplay.tiny.callback;

public interface OnCocosPlaySDKDownloadListener {
    void onSuccess(String result);
    void onStart(String info);
    void onProgress(int currentSize, int totalSize);
    void onFailed(String reason);
    void onCancel();
}
