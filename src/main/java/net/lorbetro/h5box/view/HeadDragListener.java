/*
 * Touch handler that drags the floating head vertically by changing its top margin, clamped to the
 * same range updateTopMargin uses, and records whether the gesture stayed a tap.
 */
package net.lorbetro.h5box.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class HeadDragListener implements View.OnTouchListener {
    final FloatChatHead head;

    HeadDragListener(FloatChatHead head) {
        this.head = head;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Reads the dragged view's own params on every event and stores them in the head, so the
        // head's position stays in step with what the user dragged.
        this.head.currentParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        switch (event.getAction()) {
        // 按下
            case MotionEvent.ACTION_DOWN:
                this.head.isClick = true;
                this.head.touchStartY = event.getY();
                this.head.lastTopMargin = this.head.currentParams.topMargin;
                break;
            // 滑动
            case MotionEvent.ACTION_MOVE:
                // Adds how far the finger moved from its down point within the view: topMargin
                // 300, touchStartY 40 and getY 55 give 315.
                this.head.currentParams.topMargin = (int) (this.head.currentParams.topMargin -
                        this.head.touchStartY + event.getY());
                if (this.head.currentParams.topMargin < this.head.edgeMargin) {
                    this.head.currentParams.topMargin = this.head.edgeMargin;
                } else if (this.head.currentParams.topMargin > this.head.containerHeight -
                        this.head.headHeight - this.head.edgeMargin) {
                    this.head.currentParams.topMargin = this.head.containerHeight -
                            this.head.headHeight - this.head.edgeMargin;
                }
                view.setLayoutParams(this.head.currentParams);
                view.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // Moving more than 5 px since ACTION_DOWN clears isClick, and HeadClickListener
                // then does not open the chat.
                if (Math.abs(this.head.lastTopMargin - this.head.currentParams.topMargin) > 5) {
                    // 拖动距离过大，不再响应点击事件
                    this.head.isClick = false;
                }
                this.head.lastTopMargin = this.head.currentParams.topMargin;
            default:
                break;
        }
        // Returning false leaves the event to the view, so its click listener still fires after a
        // tap.
        return false;
    }
}
