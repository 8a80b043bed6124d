/*
 * Runnable that asks the host to refresh its pinned header when run.
 */
package net.lorbetro.h5box.view;

class PinnedRefreshRunnable implements Runnable {
    final PinnedHeaderHost owner;

    PinnedRefreshRunnable(PinnedHeaderHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshHeader();
    }
}
