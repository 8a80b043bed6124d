/*
 * A ViewPager with a switch, viewTouchMode. When the switch is on, the pager neither intercepts
 * nor handles touches, so its pages get every gesture and page changes are left to code. It is off
 * by default, and then it is a plain pager.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. In view touch mode the pager leaves every touch to
 * its pages, and pages change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
	private boolean viewTouchMode = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewTouchMode(boolean viewTouchMode) {
		this.viewTouchMode = viewTouchMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (viewTouchMode) {
			// Returning false lets even a sideways drag reach the page's child views instead of
			// being taken for paging.
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewTouchMode) {
			// Returning false also tells the parent the pager did not consume the touch.
			return false;
		}
		return super.onTouchEvent(event);
	}
}
