/*
 * Runnable that, when run, passes the holder's view to that view's click listener, and does
 * nothing if no listener is set.
 */
package net.lorbetro.h5box.view;

class ClickRunnable implements Runnable {
    final AsyncImageView.ClickHolder holder;

    ClickRunnable(AsyncImageView.ClickHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.view.clickListener != null) {
            holder.view.clickListener.onClick(holder.view);
        }
    }
}
