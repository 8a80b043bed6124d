/*
 * Loads more games when the list is pulled up; pull-down does nothing. The activity's loadingMore
 * flag allows only one load at a time; this listener sets it but never clears it. gameType 3 asks
 * for a page number, while other types pass null.
 */
package net.lorbetro.h5box.activity;

import android.widget.ListView;

import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.refresh.PullMode;

class MyGameRefreshListener implements PullMode.OnRefreshListener<ListView> {

	final MyGameActivity activity;

	MyGameRefreshListener(MyGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullMode<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refreshView) {
		if (!activity.loadingMore) {
			activity.loadingMore = true;
			if (activity.gameType == 3) {
				// Uses integer division for the next page number. For example, 25 items with
				// pageSize 10 gives 25/10+1 = 3.
				activity.loadMyApps(activity.gameAdapter.getCount()
						/ HttpUtil.pageSize + 1);

			} else {
				activity.loadMyApps(null);
			}
		}
	}
}
