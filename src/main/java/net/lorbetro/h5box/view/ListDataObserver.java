/*
 * Forwards adapter notifications to HorizontalListView: both kinds clear lowDataNotified, release
 * the touched child and request a redraw and layout; a change also marks the data changed, while
 * an invalidation resets the list instead.
 */
package net.lorbetro.h5box.view;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    ListDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        this.listView.dataChanged = true;
        this.listView.lowDataNotified = false;
        this.listView.releaseTouchedChild();
        this.listView.invalidate();
        this.listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        this.listView.lowDataNotified = false;
        this.listView.releaseTouchedChild();
        this.listView.resetList();
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}
