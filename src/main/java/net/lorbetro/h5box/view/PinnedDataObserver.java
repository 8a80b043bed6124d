/*
 * Refreshes the host's pinned header whenever the adapter's data changes or is invalidated, so the
 * header matches the new rows.
 */
package net.lorbetro.h5box.view;

import android.database.DataSetObserver;

class PinnedDataObserver extends DataSetObserver {
    final PinnedHeaderHost owner;

    PinnedDataObserver(PinnedHeaderHost owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.refreshHeader();
    }

    @Override
    public void onInvalidated() {
        owner.refreshHeader();
    }
}
