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
		float leaveTime = wheel.totalTime - value;
		// Three phases. Within accelerateTime of totalTime the angle grows quadratically: speed 1,
		// accelerateTime 1000 and leaveTime 500 give 125. Below decelerateTime a hyperbolic term
		// is added. Otherwise the angle is linear.
		if (leaveTime <= wheel.accelerateTime) {
			wheel.wheelImage.setRotation(leaveTime * (wheel.speed * leaveTime)
					/ (wheel.accelerateTime * 2));
		} else if (value < wheel.decelerateTime) {
			float rotation = (wheel.totalTime - wheel.accelerateTime - wheel.decelerateTime)
					* wheel.speed;
			rotation += 1000 * wheel.speed
					- (1000000 * wheel.speed)
					/ (wheel.decelerateTime + 1000 - value);
			wheel.wheelImage.setRotation(rotation + wheel.accelerateAngle);
		} else {
			wheel.wheelImage.setRotation((leaveTime - wheel.accelerateTime)
					* wheel.speed + wheel.accelerateAngle);
		}
	}
}
