/*
 * Switches the user center's top bar as the list scrolls past its header. While the header is near
 * the top, the plain back text shows. As the second row scrolls up, a second back bar replaces it
 * and fades in from 0.2 to full opacity.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.widget.AbsListView;

class UserCenterScrollListener implements AbsListView.OnScrollListener {
	
	UserCenterActivity activity;
	
	UserCenterScrollListener(final UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			activity.backText.setVisibility(View.VISIBLE);
			activity.backSecondView.setVisibility(View.GONE);
		}
		if (firstVisibleItem == 1) {
			// getChildAt(0) can be null, for example before the list lays out its children.
			if(view.getChildAt(0) != null){
				int top = view.getChildAt(0).getTop();
				if (top >= -activity.avatarMargin) {
					activity.backText.setVisibility(View.VISIBLE);
					activity.backSecondView.setVisibility(View.GONE);
				} else if (top <= -activity.listOffset) {
					activity.backSecondView.setAlpha(1);
				} else {
					// The alpha maps top linearly from -avatarMargin down to -listOffset onto the
					// range 0.2 to 1.0. For example, with avatarMargin 100, listOffset 300 and top
					// -200, the alpha is 0.8 × 100 / 200 + 0.2 = 0.6.
					activity.backSecondView.setAlpha(0.8f * (- activity.avatarMargin - top) / (activity.listOffset - activity.avatarMargin) + 0.2f);
					activity.backText.setVisibility(View.GONE);
					activity.backSecondView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
