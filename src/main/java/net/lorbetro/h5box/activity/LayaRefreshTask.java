/*
 * Runnable that shows the activity's progress and queues a redraw of its progress layout;
 * postInvalidate may be called off the UI thread.
 */
package net.lorbetro.h5box.activity;

class LayaRefreshTask implements Runnable {
	
	final LayaGameActivity activity;
	
	LayaRefreshTask(LayaGameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showProgress();
		activity.progressLayout.postInvalidate();
	}

}
