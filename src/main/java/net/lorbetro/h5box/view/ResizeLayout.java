/*
 * LinearLayout that reports every size change to a single optional listener, after the base class
 * has handled it.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        this(context, null, 0);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after layout finds a new size, including the first layout, when the old values are
        // 0; with a null listener the change goes unreported.
        if (onResizeListener != null)
            onResizeListener.onResize(w, h, oldw, oldh);
    }

    public OnResizeListener getOnResizeListener() {
        return onResizeListener;
    }

    public void setOnResizeListener(OnResizeListener listener) {
        // Replaces any previous listener; null stops the reporting.
        this.onResizeListener = listener;
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
}
