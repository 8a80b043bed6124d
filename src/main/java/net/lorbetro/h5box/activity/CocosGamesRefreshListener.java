package net.lorbetro.h5box.activity;

import android.widget.ListView;

import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullMode.OnRefreshListener;

class CocosGamesRefreshListener implements OnRefreshListener<ListView> {

	final CocosGamesActivity activity;

	CocosGamesRefreshListener(CocosGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullMode<ListView> refreshView) {
	}

	/**
	 * loadingMore blocks a second load while one is pending. Loads start again only after the
	 * activity clears it.
	 */
	@Override
	public void onPullUpToRefresh(PullMode<ListView> refreshView) {
		if (!activity.loadingMore) {
			activity.loadingMore = true;
			activity.loadGames();
		}
	}

}
