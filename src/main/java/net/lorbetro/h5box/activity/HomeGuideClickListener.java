/*
 * Steps through a two-view home guide. A tap on page 1 swaps the first guide view for the second.
 * A tap on any later page stores show_home_guide as false and closes the activity.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

import net.lorbetro.h5box.util.PrefsStore;

class HomeGuideClickListener implements View.OnClickListener {

	final HomeGuideActivity activity;

	HomeGuideClickListener(HomeGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.currentPage == 1) {
			activity.currentPage++;
			activity.container.removeView(activity.firstGuideView);
			activity.container.addView(activity.secondGuideView);
		} else {
			PrefsStore prefs = new PrefsStore(activity);
			prefs.putBoolean("show_home_guide", false);
			activity.finish();
		}
	}
}
