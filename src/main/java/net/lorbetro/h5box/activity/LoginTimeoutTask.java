/*
 * Ends a stalled authorization. If one is in progress and the loading dialog is showing, the
 * dialog is dismissed, and the authorizing flag is cleared in every case.
 */
package net.lorbetro.h5box.activity;

class LoginTimeoutTask implements Runnable {

	final LoginActivity activity;
	
	LoginTimeoutTask(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.authorizing && activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		activity.authorizing = false;
	}
}
