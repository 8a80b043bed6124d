/*
 * Pull-to-refresh handler for AwardRecordActivity's record list. Pulling down does nothing;
 * pulling up loads more records.
 */
package net.lorbetro.h5box.activity;

import android.widget.ListView;

import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullMode.OnRefreshListener;

class AwardRecordRefreshListener implements OnRefreshListener<ListView> {

	final AwardRecordActivity activity;

	AwardRecordRefreshListener(AwardRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullMode<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refreshView) {
		// loadingMore is set before loadRecords, so further pulls are ignored until it is false
		// again.
		if (!activity.loadingMore) {
			activity.loadingMore = true;
			activity.loadRecords();
		}
	}

}
