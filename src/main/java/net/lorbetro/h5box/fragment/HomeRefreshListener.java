/*
 * Connects the pull-to-refresh callbacks of a PinnedHeaderHost list to HomeFragment, forwarding
 * each pull-down to requestHomeData.
 */
package net.lorbetro.h5box.fragment;

import net.lorbetro.h5box.view.PinnedHeaderHost;
import net.lorbetro.h5box.view.refresh.PullMode;

/**
 * Only pull-down reloads the home data. The list is set to PULL_FROM_START, so pull-up is not
 * used.
 */
class HomeRefreshListener implements
		PullMode.OnRefreshListener<PinnedHeaderHost> {
	final HomeFragment owner;

	HomeRefreshListener( HomeFragment homeFragment ) {
		owner = homeFragment;
	}

	@Override
	public void onPullDownToRefresh(PullMode<PinnedHeaderHost> refreshView) {
		// The refreshView argument is not used; what gets reloaded is decided entirely by
		// HomeFragment.
		owner.requestHomeData( );
	}

	@Override
	public void onPullUpToRefresh(PullMode<PinnedHeaderHost> refreshView) {
		// do nothing
	}
}
