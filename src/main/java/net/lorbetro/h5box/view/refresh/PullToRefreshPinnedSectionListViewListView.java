/*
 * Puts a PinnedHeaderHost in the PullMode base class as its refreshable view. The pull-start and
 * pull-end readiness hooks use the same ListPullChecks tests as the plain list variant. Only the
 * item click listener is forwarded.
 */
package net.lorbetro.h5box.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import net.lorbetro.h5box.view.PinnedHeaderHost;

/**
 * 可下拉刷新、上拉加载的分组悬停列表 (PinnedHeaderHost)。
 */
public class PullToRefreshPinnedSectionListViewListView extends PullMode<PinnedHeaderHost> {

	public PullToRefreshPinnedSectionListViewListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedSectionListViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PinnedHeaderHost createRefreshableView(Context context, AttributeSet attrs) {
		return new PinnedHeaderHost(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Goes through the same ListPullChecks call as PullToRefreshListView, with the
		// PinnedHeaderHost as its argument.
		return ListPullChecks.isFirstItemVisible(refreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return ListPullChecks.isLastItemVisible(refreshableView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
