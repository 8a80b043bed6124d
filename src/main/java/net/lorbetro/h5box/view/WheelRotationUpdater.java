package net.lorbetro.h5box.view;

import android.animation.ValueAnimator;

class WheelRotationUpdater implements ValueAnimator.AnimatorUpdateListener {
	final LuckyWheelView wheel;

	WheelRotationUpdater(LuckyWheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		float leaveTime = wheel.duration - value;
		// Three phases. Within accelerateTime of totalTime the angle grows quadratically: speed 1,
		// accelerateTime 1000 and leaveTime 500 give 125. Below decelerateTime a hyperbolic term
		// is added. Otherwise the angle is linear.
		if (leaveTime <= wheel.accelerateTime) {
			wheel.innerImage.setRotation(leaveTime * (wheel.velocity * leaveTime)
					/ (wheel.accelerateTime * 2));
		} else if (value < wheel.decelerateTime) {
			float rotation = (wheel.duration - wheel.accelerateTime - wheel.decelerateTime)
					* wheel.velocity;
			rotation += 1000 * wheel.velocity
					- (1000000 * wheel.velocity)
					/ (wheel.decelerateTime + 1000 - value);
			wheel.innerImage.setRotation(rotation + wheel.accelerateDistance);
		} else {
			wheel.innerImage.setRotation((leaveTime - wheel.accelerateTime)
					* wheel.velocity + wheel.accelerateDistance);
		}
	}
}
