/*
 * Prize wheel view: an inner image rotates under a fixed outer ring, with a transparent button on
 * top. setResult turns a slot index into a total angle and a duration made of an accelerate phase,
 * a constant-speed phase and a decelerate phase, then runs one reused ValueAnimator. stop cancels
 * it, resets the rotation to 0 and reports NORMAL. Velocity is in degrees per millisecond and
 * distances are in degrees.
 */
package net.lorbetro.h5box.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.lorbetro.h5box.R;

/**
 * 大转盘
 */
public class LuckyWheelView extends FrameLayout {
    AsyncImageView innerImage; // 盘内图
    int decelerateTime = 9000; // 减速时间(毫秒)
    int accelerateTime = 1000; // 加速时间(毫秒)
    int accelerateDistance = 250;
    private int decelerateDistance = 450; // 减速距离(度)
    float velocity = 0.5f; // 匀速速度
    private int indexCount = 6; // 标识个数
    private int baseRounds = 5; // 每次转动基础圈数
    WheelState state = WheelState.NORMAL; // 状态
    private ValueAnimator animator;
    private ImageView outerImage; //盘外图
    private Button clickButton; //Button
    WheelStateListener stateListener;
    int duration;
    private float targetRotation;

    /**
     * Cancels a running spin before reuse; the animator and its listeners are created only once,
     * so repeated spins don't stack listeners.
     */
    private void startRotation() {
        if (animator != null) {
            animator.cancel();
        }
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setTarget(innerImage);
            animator.addListener(new WheelAnimatorListener(this));
            animator.addUpdateListener(new WheelRotationUpdater(this));
        }
        animator.setDuration(duration);
        animator.setFloatValues(duration, 0);
        animator.start();
    }

    // 使用 XML 时反射会用带 2 个参数的 constructor
    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innerImage = new AsyncImageView(context);
        innerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        innerImage.setCacheEnabled(true);
        outerImage = new ImageView(context);
        outerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        outerImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lucky_wheel_outer));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        clickButton = new Button(context);
        clickButton.setBackgroundColor(Color.TRANSPARENT);

        // Add order is draw order: the ring covers the inner image, and the transparent button
        // sits on top to receive clicks.
        addView(innerImage, layoutParams);
        addView(outerImage, layoutParams);
        addView(clickButton, layoutParams);

        clickButton.setOnClickListener(new WheelClickListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getWidth is 0 until the inner image has been laid out, so the button keeps its default
        // size until then. Example: a 600x540 image gives a 180-pixel square button.
        if (innerImage.getWidth() > 0) {
            int pixel = Math.min(innerImage.getWidth(), innerImage.getHeight());
            clickButton.setWidth(pixel / 3);
            clickButton.setHeight(pixel / 3);
        }
    }

    public void setDecelerateTime(int decelerateTime) {
        this.decelerateTime = decelerateTime;
        // Degrees covered while slowing down. With the defaults, velocity 0.5 and decelerateTime
        // 9000, this is 500 - 500000/10000 = 450, the field's initial value.
        decelerateDistance = (int) (velocity * 1000 - 1000 * 1000 * velocity
                / (decelerateTime + 1000));
    }

    public void setAccelerateTime(int accelerateTime) {
        this.accelerateTime = accelerateTime;
        // With the defaults this is 0.5 * 1000 / 2 = 250 degrees, the field's initial value.
        accelerateDistance = (int) (velocity * accelerateTime / 2);
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
        // Recomputes both distances so they stay consistent with the new speed; each time setter
        // only refreshes its own distance.
        decelerateDistance = (int) (velocity * 1000 - 1000 * 1000 * velocity
                / (decelerateTime + 1000));
        accelerateDistance = (int) (velocity * accelerateTime / 2);
    }

    public void setResult(int targetIndex) {
        // An out-of-range index resets the wheel instead of spinning; when indexCount is 0, every
        // index is out of range.
        if (targetIndex < 0 || targetIndex >= indexCount) {
            stop();
            return;
        }
        // Base turns, plus the slot's angle, plus a random offset within half a slot. Example with
        // 6 slots and index 2: 1800 + 720/6 (integer division, 120) + up to ±15, about 1920
        // degrees.
        targetRotation = (float)(baseRounds * 360 + (Math.random() - 0.5) * 360 / (indexCount * 2) + targetIndex * 360 / indexCount);
        // Time at constant speed for the remaining angle, plus both ramp times. Example: (1920 -
        // 250 - 450) / 0.5 + 1000 + 9000 = 12440 ms.
        duration = (int) ((targetRotation - accelerateDistance - decelerateDistance)
                / velocity + accelerateTime + decelerateTime);
        startRotation();
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    public void stop() {
        if (animator != null) animator.cancel();
        innerImage.setRotation(0);
        state = WheelState.NORMAL;
        if (stateListener != null)
            stateListener.onStateChanged(state);
    }

    public void setInnerUrl(String url) {
        innerImage.setUrl(url);
    }

    public void setOnStateChangeListener(WheelStateListener listener) {
        stateListener = listener;
    }

    public void setFree(boolean free) {
        if (free) {
            outerImage.setImageResource(R.drawable.ic_lucky_wheel_outer_free);
        } else {
            outerImage.setImageResource(R.drawable.ic_lucky_wheel_outer);
        }
    }

    public interface WheelStateListener {
        void onStateChanged(WheelState state);
    }

    public enum WheelState {
        NORMAL(0), WAIT_RESULT(1), ROTATION(2), ROTATION_END(3);
        private int value;

        WheelState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
