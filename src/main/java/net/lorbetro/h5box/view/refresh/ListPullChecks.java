package net.lorbetro.h5box.view.refresh;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Tells whether a list is scrolled to one of its ends, where a pull may start.
 */
class ListPullChecks {

	static boolean isFirstItemVisible(ListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() == 0) {
			View first = list.getChildAt(0);
			if (first != null) {
				return first.getTop() >= 0;
			}
		}
		return false;
	}

	static boolean isLastItemVisible(ListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastIndex = list.getCount() - 1;
		int lastVisible = list.getLastVisiblePosition();
		if (lastVisible == lastIndex) {
			View last = list.getChildAt(lastVisible - list.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= list.getHeight();
			}
		}
		return false;
	}
}
