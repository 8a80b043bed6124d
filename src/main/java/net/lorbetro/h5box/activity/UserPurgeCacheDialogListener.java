package net.lorbetro.h5box.activity;

import android.view.View;

class UserPurgeCacheDialogListener implements View.OnClickListener {
	
	UserClickListener listener;
	
	UserPurgeCacheDialogListener(UserClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		listener.activity.purgeCacheDialog.dismiss();
		listener.activity.cacheManager.clearWebViewCache();
		// cacheSizeTask runs 1000 ms after the clear, on the cache text view's thread.
		listener.activity.cacheText.postDelayed(listener.activity.cacheSizeTask, 1000);
	}

}
