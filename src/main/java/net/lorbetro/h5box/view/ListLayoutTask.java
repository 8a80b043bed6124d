/*
 * Runnable whose only work is asking the held HorizontalListView for a new layout pass.
 */
package net.lorbetro.h5box.view;

class ListLayoutTask implements Runnable {
    final HorizontalListView listView;

    ListLayoutTask(HorizontalListView listView)
    {
        this.listView = listView;
    }

    @Override
    public void run() {
        this.listView.requestLayout();
    }
}
