/*
 * Turns pull gestures on a GameMasterFragment list into page requests, with owner.loading blocking
 * overlapping loads.
 */
package net.lorbetro.h5box.fragment;

import android.widget.ListView;

import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.refresh.PullMode;

class PageRefreshListener implements PullMode.OnRefreshListener<ListView> {
	final GameMasterFragment owner;

	PageRefreshListener( GameMasterFragment fragment ) {
		owner = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullMode<ListView> refreshView) {
		if ( !owner.loading ) {
			owner.loading = true;
			owner.refreshing = false;
			owner.requestPage( null );
		}
	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refreshView) {
		if ( !owner.loading ) {
			owner.loading = true;
			owner.refreshing = true;
			// The next page is the loaded count divided by pageSize, plus one; with 20 items and a
			// page size of 10 this asks for page 3.
			owner.requestPage( owner.adapter.getDataCount( ) / HttpUtil.pageSize + 1 );
		}
	}

}
