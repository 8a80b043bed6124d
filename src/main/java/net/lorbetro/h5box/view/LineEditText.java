/*
 * Text input that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when a touch is released over that edge. It is its own focus and text listener,
 * and each callback resets the right drawable from the focus flag and the text, keeping
 * leftDrawable on the left. setColor sets both the stored line color and the text color.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.lorbetro.h5box.R;

public class LineEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    private Paint linePaint;
    private int lineColor;
    private Context context;
    /**
     * delete button
     */
    private Drawable clearDrawable;
    Drawable leftDrawable = null;

    /**
     * Last value from onFocusChange; onTextChanged and onTouchEvent read it to decide whether the
     * clear icon may show.
     */
    private boolean focused = false;

    private int upX = 0;

    public LineEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        lineColor = Color.parseColor("#bfbfbf");
        clearDrawable = context.getResources().getDrawable(
                R.drawable.del_but_bg);
        registerListeners();
        // leftDrawable is still null here, so the view starts with no compound drawables.
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(lineColor);
    }

    /**
     * delete click event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Release position in view pixels, measured from the left edge.
            upX = (int) event.getX();
            Log.e("xUp", upX + "");
            // getCompoundPaddingRight includes the right drawable's width plus padding, so this
            // tests whether the release fell in that strip. Example: with width 300 and compound
            // padding 40, a release at x=270 gives 30 <= 40 and clears, while a release at x=250
            // gives 50 and does not.
            if (getWidth() - upX <= getCompoundPaddingRight()) {
                // Skipped when the field is already empty, so an empty field fires no text-change
                // callbacks.
                if (!TextUtils.isEmpty(getText().toString())) {
                    setText("");
                }
            }
        } else if (clearDrawable != null
                && event.getAction() == MotionEvent.ACTION_DOWN
                && getText().length() != 0) {
        } else {
            // Other events, such as moves, bring the clear icon back while focused with text.
            if (focused && getText().length() != 0) {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        clearDrawable, null);
            }
        }
        // Always passed on to EditText afterwards, so the base handling runs on every touch,
        // including a clearing tap.
        return super.onTouchEvent(event);

    }

    private void registerListeners() {
        try {
            // Registers this view as its own focus and text listener; another
            // setOnFocusChangeListener call would replace it and stop the focus updates to the
            // icon.
            setOnFocusChangeListener(this);
            addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setColor(int color) {
        // linePaint takes this color on the next onDraw, which invalidate schedules.
        lineColor = color;
        setTextColor(color);
        this.invalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.postInvalidate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // s is still the old text here. onTextChanged runs next and replaces this with a result
        // based on the new text while focused, and with no clear icon otherwise.
        if (TextUtils.isEmpty(s)) {
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                    null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                    clearDrawable, null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Has the last word on the icon after each edit: it shows only when focused and the new
        // text is non-empty. Typing into an empty focused field adds it, and deleting the last
        // character removes it.
        if (focused) {
            if (TextUtils.isEmpty(s)) {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        clearDrawable, null);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                    null);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // Stored first so that later onTextChanged and onTouchEvent calls see the new focus
            // state.
            focused = hasFocus;
            if (focused) {
                if (TextUtils.isEmpty(getText())) {
                    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                            null, null);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                            clearDrawable, null);
                }
            } else {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
