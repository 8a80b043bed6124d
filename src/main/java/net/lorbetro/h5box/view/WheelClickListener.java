/*
 * Starts a draw on click only when the wheel is idle or has finished a spin, moving it to
 * WAIT_RESULT and telling the state listener; in any other state a click changes nothing.
 */
package net.lorbetro.h5box.view;

import android.view.View;

class WheelClickListener implements View.OnClickListener {
	final LuckyWheelView wheel;

	WheelClickListener(LuckyWheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public void onClick(View view) {
		switch (wheel.state) {
		case NORMAL:
		case ROTATION_END:
			wheel.state = LuckyWheelView.WheelState.WAIT_RESULT;
			if (wheel.stateListener != null) {
				wheel.stateListener.onStateChanged(wheel.state);
			}
			break;
		default:
			break;
		}
	}
}
