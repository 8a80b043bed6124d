/*
 * Fetches more transaction records when the list is pulled up; pulling down does nothing.
 */
package net.lorbetro.h5box.activity;

import android.widget.ListView;

import net.lorbetro.h5box.view.refresh.PullMode;

class TransactionRefreshListener implements PullMode.OnRefreshListener<ListView> {
	
	TransactionActivity activity;
	
	TransactionRefreshListener(final TransactionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullMode<ListView> refresh) {
	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refresh) {
		if (!activity.loadingMore) {
			// Both tabs are made unclickable before loadData. Switching tabs changes currentType,
			// so this keeps the tab fixed while more records load.
			activity.payRadio.setClickable(false);
			activity.exchangeRadio.setClickable(false);
			activity.loadingMore = true;
			activity.loadData();
		}
	}

}
