package net.lorbetro.h5box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows stay pinned at the top while the list scrolls under them. The
 * adapter (a PinnedHeaderSource) names the pinned rows and hands out the header view to show.
 */
public class PinnedHeaderHost extends ListView {

	/**
	 * Implemented by adapters whose rows can be pinned.
	 */
	public interface PinnedHeaderSource {
		boolean isItemViewPinned(int viewType);

		View getPinnedHeaderView(int position, View convertView, ViewGroup parent);
	}

	/** The caller's own scroll listener; PinnedScrollListener passes events on to it. */
	AbsListView.OnScrollListener scrollListener;
	private final PinnedDataObserver dataObserver = new PinnedDataObserver(this);
	private ListAdapter observedAdapter;
	private View pinnedView;

	public PinnedHeaderHost(Context context) {
		super(context);
		super.setOnScrollListener(new PinnedScrollListener(this));
	}

	public PinnedHeaderHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new PinnedScrollListener(this));
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		hideHeader();
		super.setAdapter(adapter);
		post(new PinnedRefreshRunnable(this));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new PinnedRefreshRunnable(this));
	}

	/**
	 * True when rows of this view type are pinned. A HeaderViewListAdapter (list with header
	 * views) is looked through to the adapter it wraps.
	 */
	public static boolean isPinnedViewType(ListAdapter adapter, int viewType) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Header and footer views of the list have negative view types.
		if (viewType < 0) {
			return false;
		}
		return adapter instanceof PinnedHeaderSource
				&& ((PinnedHeaderSource) adapter).isItemViewPinned(viewType);
	}

	/**
	 * The pinned row at or above position, or -1 when there is none.
	 */
	int getSectionForPosition(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return -1;
		}
		for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
			if (isPinnedViewType(adapter, adapter.getItemViewType(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows the header of section sectionPos. When the next pinned row comes up under it, the
	 * header is pushed up by the overlap.
	 */
	void updateHeader(int sectionPos, int firstVisible, int visibleCount) {
		ListAdapter adapter = getAdapter();
		PinnedHeaderSource source = getSource(adapter);
		if (source == null) {
			return;
		}
		// The adapters count their rows without the list's header views.
		int adapterPos = sectionPos;
		if (adapter instanceof HeaderViewListAdapter) {
			adapterPos -= ((HeaderViewListAdapter) adapter).getHeadersCount();
		}
		pinnedView = source.getPinnedHeaderView(adapterPos, pinnedView, this);
		pinnedView.setVisibility(View.VISIBLE);

		float offset = 0;
		for (int i = 1; i < visibleCount; i++) {
			int position = firstVisible + i;
			if (position > sectionPos
					&& isPinnedViewType(adapter, adapter.getItemViewType(position))) {
				View next = getChildAt(i);
				int overlap = pinnedView.getHeight() - (next.getTop() - getPaddingTop());
				if (overlap > 0) {
					offset = -overlap;
				}
				break;
			}
		}
		pinnedView.setTranslationY(offset);
	}

	void hideHeader() {
		if (pinnedView != null) {
			pinnedView.setVisibility(View.GONE);
		}
	}

	/**
	 * Works the header out again from the rows now on screen.
	 */
	void refreshHeader() {
		hideHeader();
		ListAdapter adapter = getAdapter();
		if (adapter != null && getChildCount() > 0) {
			int first = getFirstVisiblePosition();
			int section = getSectionForPosition(first);
			if (section > -1) {
				if (section == first && getChildAt(0).getTop() == getPaddingTop()) {
					return;
				}
				updateHeader(section, first, getChildCount());
			}
		}
	}

	private static PinnedHeaderSource getSource(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedHeaderSource ? (PinnedHeaderSource) adapter : null;
	}
}
