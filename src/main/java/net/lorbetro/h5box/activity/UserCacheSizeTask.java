/*
 * Runnable that recomputes the cache size with a new CacheManager and writes the result into
 * cacheText. It changes a view, so it must run on the UI thread.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.CacheManager;

class UserCacheSizeTask implements Runnable {
	
	UserActivity activity;
	
	UserCacheSizeTask(final UserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		CacheManager manager = new CacheManager(activity);
		activity.cacheText.setText(manager.getCacheSizeText());
	}

}
