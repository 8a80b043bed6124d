/*
 * Loads the next page of search results when the list is pulled up; pulling down does nothing.
 */
package net.lorbetro.h5box.activity;

import android.widget.ListView;

import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.refresh.PullMode;

class SearchResultRefreshListener implements PullMode.OnRefreshListener<ListView> {
	
	SearchResultActivity activity;
	
	SearchResultRefreshListener(final SearchResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullMode<ListView> refresh) {
	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refresh) {
		// loadingMore stops overlapping page requests; it is set here and nothing in this class
		// clears it.
		if (!activity.loadingMore) {
			activity.loadingMore = true;
			// The page number is the loaded item count divided by pageSize, plus one. For example,
			// with a pageSize of 20 and 40 items loaded, this requests page 3.
			activity.search(activity.keyword, activity.adapter.getCount() / HttpUtil.pageSize + 1);
		}
	}

}
