/*
 * Wraps a plain ListView in the PullMode base class. The constructor attributes reach the list
 * through createRefreshableView. Both pull-readiness hooks are answered by ListPullChecks against
 * that list. Adapter, click and scroll listeners go straight to the list. setEmptyView moves the
 * given view into the base class's wrapper so it can cover the list.
 */
package net.lorbetro.h5box.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 */
public class PullToRefreshListView extends PullMode<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attribute set given to this widget is handed to the list, so XML attributes
		// reach it too.
		return new ListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return ListPullChecks.isFirstItemVisible(refreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return ListPullChecks.isLastItemVisible(refreshableView);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	/**
	 * The empty view is moved into this layout, over the list, so that the list can show it.
	 */
	public void setEmptyView(View emptyView) {
		// A view can have only one parent, so the empty view is detached from wherever it sits
		// before being added here.
		ViewParent parent = emptyView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(emptyView);
		}
		// The view is added to refreshableWrapper at full width and height, so it covers the list
		// inside the same wrapper.
		refreshableWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The list then toggles this view's visibility itself, by whether its adapter is empty.
		refreshableView.setEmptyView(emptyView);
	}
}
