/*
 * Scroll listener that forwards each event to the host's own listener, then decides what the
 * pinned header shows for the first visible row.
 */
package net.lorbetro.h5box.view;

import android.widget.AbsListView;
import android.widget.ListAdapter;

class PinnedScrollListener implements AbsListView.OnScrollListener {
    final PinnedHeaderHost owner;

    PinnedScrollListener(PinnedHeaderHost owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (owner.scrollListener != null) {
            owner.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // pass along events in case we're chained
        if (owner.scrollListener != null) {
            owner.scrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

        final ListAdapter adapter = owner.getAdapter();
        // With no adapter or no visible rows, the header is left as it was.
        if (adapter == null || visibleItemCount == 0)
            return;

        final int myItemType = adapter.getItemViewType(firstVisibleItem);
        if (PinnedHeaderHost.isPinnedViewType(adapter, myItemType)) {
            // A section row flush with the top padding is fully visible, so the floating copy is
            // hidden; once the row scrolls partly off, the header shows that same section.
            if (owner.getChildAt(0).getTop() == owner
                    .getPaddingTop()) {
                owner.hideHeader();
            } else {
                owner.updateHeader(firstVisibleItem,
                        firstVisibleItem, visibleItemCount);
            }

        } else {
            int next = owner.getSectionForPosition(firstVisibleItem);

            // -1 means the first visible row belongs to no section, so no header is shown.
            if (next > -1) {
                owner.updateHeader(next, firstVisibleItem,
                        visibleItemCount);
            } else {
                owner.hideHeader();
            }
        }
    }

}
