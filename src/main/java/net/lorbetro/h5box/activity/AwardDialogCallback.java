/*
 * Moves the award flow to its next step when sharing succeeds. If AwardActivity is paused, it only
 * sets activity.pendingUpdate instead. Start and failure do nothing.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.view.ShareMenu.ShareCallback;

class AwardDialogCallback implements ShareCallback {

	final AwardActivity activity;

	AwardDialogCallback(AwardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess() {
		// Holding the activity's monitor keeps the paused check and the step change together.
		synchronized (activity) {
			if (activity.paused) {
				activity.pendingUpdate = true;
			} else {
				activity.advanceStep();
				Logger.log("result", "update fragment");
			}
		}
	}

	@Override
	public void onFailure() {

	}

}
