/*
 * Tracks the Cocos Play SDK download for CocosGameActivity. Progress drives loadingProgress. On
 * success the bar is hidden, startGame runs, and then cocosInitialized is set. Failure or cancel
 * shows a toast and finishes the activity.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

import com.chukong.cocosplay.tiny.callback.OnCocosPlaySDKDownloadListener;

import net.lorbetro.h5box.util.Logger;

class CocosDownloadListener implements OnCocosPlaySDKDownloadListener {

	final CocosGameActivity activity;

	CocosDownloadListener(CocosGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		Logger.log("result", "onSuccess: onRetry " + result);
		activity.loadingHint.setText("请返回重试！！！");
		activity.loadingProgress.setVisibility(View.GONE);
		activity.startGame();
		activity.cocosInitialized = true;
	}

	@Override
	public void onStart(String info) {
		Logger.log("result", "onStart");
	}

	@Override
	public void onProgress(int currentSize, int totalSize) {
		Logger.log("result", "downloadedSize:" + currentSize + "|totalSize:" + totalSize);
		// Multiplying by 100L does the arithmetic in long, so large byte counts don't overflow
		// int. For example, 3,000,000 of 6,000,000 gives 50. totalSize must be nonzero.
		activity.loadingProgress.setProgress((int) ((currentSize * 100L) / totalSize));
	}

	@Override
	public void onFailed(String reason) {
		Logger.log("result", "onFailed");
		if (reason.equals("inject_failed")) {
			
		}
		activity.showToast("加载失败，检查网络后重试。");
		activity.finish();
	}

	@Override
	public void onCancel() {
		Logger.log("result", "onCancel");
		activity.showToast("取消加载");
		activity.finish();
	}

}
