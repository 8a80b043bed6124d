/*
 * A pull-up on the detail list loads more through owner.loadData(); a pull-down does nothing.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.view.PinnedHeaderHost;
import net.lorbetro.h5box.view.refresh.PullMode;

class GameDetailRefreshListener implements PullMode.OnRefreshListener<PinnedHeaderHost> {
	final GameDetailActivity owner;
	
	GameDetailRefreshListener(GameDetailActivity activity){
		owner = activity;
	}
	
	@Override
	public void onPullUpToRefresh(PullMode<PinnedHeaderHost> mode) {
		//防止多次请求
		if(!owner.loading){
			owner.loading = true;
			owner.loadData();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullMode<PinnedHeaderHost> mode) {
	}
}
