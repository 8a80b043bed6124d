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
		float elapsed = wheel.duration - value;
		// Three phases. Within accelerateTime of the start the angle grows quadratically: velocity 1,
		// accelerateTime 1000 and elapsed 500 give 125. Below decelerateTime a hyperbolic term
		// is added. Otherwise the angle is linear.
		if (elapsed <= wheel.accelerateTime) {
			wheel.innerImage.setRotation(elapsed * (wheel.velocity * elapsed)
					/ (wheel.accelerateTime * 2));
		} else if (value < wheel.decelerateTime) {
			float rotation = (wheel.duration - wheel.accelerateTime - wheel.decelerateTime)
					* wheel.velocity;
			rotation += 1000 * wheel.velocity
					- (1000000 * wheel.velocity)
					/ (wheel.decelerateTime + 1000 - value);
			wheel.innerImage.setRotation(rotation + wheel.accelerateDistance);
		} else {
			wheel.innerImage.setRotation((elapsed - wheel.accelerateTime)
					* wheel.velocity + wheel.accelerateDistance);
		}
	}
}
