/*
 * Handles pull gestures on a GameListFragment's list. It sets the fragment's loading and
 * refreshing flags, then asks the category fragment held by MainActivity to request games for the
 * fragment's type. The results come back to the fragment through onGamesLoaded, which clears
 * loading.
 */
package net.lorbetro.h5box.fragment;

import android.widget.ListView;

import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullMode.OnRefreshListener;

class GameListRefreshListener implements OnRefreshListener<ListView> {
	final GameListFragment owner;

	GameListRefreshListener(GameListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPullDownToRefresh(PullMode<ListView> refreshView) {
		// A pull made while a request is still running is ignored.
		if (!owner.loading) {
			owner.loading = true;
			// A pull-down reloads the first page, and the result replaces the list and is cached.
			owner.refreshing = false;

			((MainActivity) owner.getActivity()).getCategoryFragment().requestGames(owner.type,
					null, null);
		}
	}

	@Override
	public void onPullUpToRefresh(PullMode<ListView> refreshView) {
		if (!owner.loading) {
			owner.loading = true;
			// A pull-up appends the next page, and the result is never cached.
			owner.refreshing = true;

			// The next page number is the item count divided by the page size, plus one. With 20
			// items and a page size of 10, 20/10+1 requests page 3. The last game's id is sent
			// with it.
			GameInfo game = owner.adapter.getItem(owner.adapter.getCount() - 1);

			((MainActivity) owner.getActivity()).getCategoryFragment().requestGames(owner.type,
					game.getId(), owner.adapter.getCount()
					/ HttpUtil.pageSize + 1);
		}
	}
}
