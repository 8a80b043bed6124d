/*
 * Turns the wheel animator's lifecycle into wheel states and tells the state listener, if one is
 * set, on each change: start gives ROTATION, and both end and cancel give ROTATION_END.
 */
package net.lorbetro.h5box.view;

import android.animation.Animator;

class WheelAnimatorListener implements Animator.AnimatorListener {
	final LuckyWheelView wheel;

	WheelAnimatorListener(LuckyWheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		wheel.state = LuckyWheelView.WheelState.ROTATION;
		if (wheel.stateListener != null) {
			wheel.stateListener.onStateChanged(wheel.state);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (wheel.state != LuckyWheelView.WheelState.ROTATION) { // a cancel has reported the end already
			return;
		}
		wheel.state = LuckyWheelView.WheelState.ROTATION_END;
		if (wheel.stateListener != null) {
			wheel.stateListener.onStateChanged(wheel.state);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		wheel.state = LuckyWheelView.WheelState.ROTATION_END;
		if (wheel.stateListener != null) {
			wheel.stateListener.onStateChanged(wheel.state);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
