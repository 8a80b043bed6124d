/*
 * An adapter-backed horizontal list that creates views only for the items on screen. Touches go
 * through a GestureDetector. Scrolling adds to nextX and flinging starts the Scroller, and both
 * request a layout. onLayout then clamps nextX to 0..maxX, moves views pushed past an edge into
 * recycledViews, fills gaps at both ends from the adapter, places the children from displayOffset,
 * and finally sets currentX to nextX. leftViewIndex and rightViewIndex bracket the adapter
 * positions on screen.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

import net.lorbetro.h5box.R;

/**
 * 横向列表：items from a ListAdapter laid out left to right, scrolled and flung sideways.
 * Only the items on screen are views; the ones scrolled off are kept for reuse.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;
	/** Set by ListDataObserver: the next layout rebuilds the items and keeps the scroll. */
	boolean dataChanged = false;
	/** Cleared by ListDataObserver whenever the data changes. */
	boolean lowDataNotified = false;
	GestureDetector gestureDetector;
	private final DataSetObserver dataObserver = new ListDataObserver(this);
	private final Scroller scroller;
	private final Queue<View> recycledViews = new LinkedList<View>();
	/**
	 * The adapter position just left of the first child, -1 when item 0 is on screen. Child i is
	 * position leftViewIndex + 1 + i.
	 */
	private int leftViewIndex = -1;
	/**
	 * The next adapter position to add on the right; it equals the count once the last item is in.
	 */
	private int rightViewIndex = 0;
	/**
	 * currentX is the scroll offset of the last layout and nextX the one wanted next. Their
	 * difference is how far the children move.
	 */
	private int currentX;
	private int nextX;
	/**
	 * The largest scroll offset. It stays unbounded until the last item has been laid out once.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * The left edge of the first child relative to the list, zero or negative.
	 */
	private int displayOffset = 0;
	private Drawable divider;
	private int dividerWidth = 0;
	private View touchedChild;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new ListGestureListener());
		setOnTouchListener(new ListTouchListener(this));
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		// With no width given, the divider drawable's own width is used.
		if (divider != null && dividerWidth == 0) {
			dividerWidth = divider.getIntrinsicWidth();
		}
		a.recycle();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		resetList();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return leftViewIndex + 1;
	}

	@Override
	public int getLastVisiblePosition() {
		return rightViewIndex - 1;
	}

	/**
	 * Scrolls so that item newPosition comes to the middle of the list; oldPosition is the item
	 * selected before and gives the direction when newPosition is not on screen yet.
	 */
	public void scrollToMiddle(int newPosition, int oldPosition) {
		int target;
		View child = getChildAt(newPosition - leftViewIndex - 1);
		if (child != null) {
			// Example: currentX 300, child left 100, width 80, list width 400 give 300 + 100 + 40
			// - 200 = 240, which puts the child's centre at x 200.
			target = currentX + child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
		} else {
			// Off screen, the distance is estimated from the first child's width plus divider, or
			// a quarter of the list width with no children. Example: 110 per item, from position 2
			// to 8, adds 660.
			int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() + dividerWidth : getWidth() / 4;
			target = nextX + (newPosition - oldPosition) * itemWidth;
		}
		// maxX may still be unbounded here if the last item has never been laid out.
		target = Math.max(0, Math.min(target, maxX));
		scroller.forceFinished(true);
		// Starts from nextX; onLayout reads the scroller's position on each pass.
		scroller.startScroll(nextX, 0, target - nextX, 0);
		requestLayout();
	}

	void releaseTouchedChild() {
		if (touchedChild != null) {
			touchedChild.setPressed(false);
			touchedChild = null;
		}
	}

	/**
	 * Drops every item view and goes back to the start of the list.
	 */
	void resetList() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		recycledViews.clear();
		removeAllViewsInLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// The scroll offset survives a data change: the list is reset, then refilled from item
			// 0 and shifted back by the old offset.
			int oldX = currentX;
			resetList();
			nextX = oldX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// Scrolling forward gives a negative dx. Example: currentX 100 and nextX 130 move every
		// child 30 px left.
		int dx = currentX - nextX;
		// Views leaving the screen are recycled first, so the fill below can reuse them.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;
		if (!scroller.isFinished()) {
			// While a fling or startScroll runs, each pass queues another layout until the
			// scroller finishes.
			post(new ListLayoutTask(this));
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// dx is added because the children have not moved yet when the gaps are measured.
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, recycledViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth() + dividerWidth;
			// Example: currentX 0, right edge 1010 including a 10 px divider, list width 600 give
			// maxX 400. A list shorter than the view gets 0.
			if (rightViewIndex == adapter.getCount() - 1) {
				// The last item is in: the list cannot scroll past its right edge.
				maxX = Math.max(0, currentX + rightEdge - dividerWidth - getWidth());
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, recycledViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth() + dividerWidth;
			leftViewIndex--;
			// The offset moves left by each item added, so positionItems starts from the new first
			// child.
			displayOffset -= child.getMeasuredWidth() + dividerWidth;
		}
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Items without their own params wrap their width and get the list's height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// AT_MOST keeps an item no wider or taller than the list.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// When the first child leaves, the next one becomes first, so its width plus divider goes
		// into displayOffset.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth() + dividerWidth;
			recycledViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Views leaving on the right do not change displayOffset; only rightViewIndex steps back.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				// Children are placed side by side from y 0 to their measured height, divider gaps
				// between them.
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth + dividerWidth;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider != null) {
			// A divider fills the dividerWidth gap after every child except the last.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth,
						getHeight() - getPaddingBottom());
				divider.draw(canvas);
			}
		}
	}

	/**
	 * The child under (x, y), or -1.
	 */
	private int childIndexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private class ListGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling at once.
			scroller.forceFinished(true);
			int index = childIndexAt(e.getX(), e.getY());
			if (index >= 0) {
				touchedChild = getChildAt(index);
				touchedChild.setPressed(true);
			}
			// Returning true on down is what lets the detector report the scroll, fling and tap
			// that follow.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			releaseTouchedChild();
			// distanceX is positive when the finger moves left, so the offset grows and the
			// content follows the finger.
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			releaseTouchedChild();
			// Velocity is negated because a leftward fling (negative velocityX) must raise the
			// offset; the fling is bounded to 0..maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			releaseTouchedChild();
			int index = childIndexAt(e.getX(), e.getY());
			if (index >= 0) {
				// The child index is turned into an adapter position, the same way as in
				// getFirstVisiblePosition.
				int position = leftViewIndex + 1 + index;
				performItemClick(getChildAt(index), position, adapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			releaseTouchedChild();
		}
	}
}
