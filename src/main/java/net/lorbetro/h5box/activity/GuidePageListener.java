/*
 * Keeps the guide screen's indicator in step with the ViewPager. The radio button for the selected
 * page is checked. The indicator group and skip button are hidden on the page at index 2 and shown
 * again on every other page.
 */
package net.lorbetro.h5box.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePageListener implements ViewPager.OnPageChangeListener {

	final GuideActivity activity;

	GuidePageListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.guideButtons[position].setChecked(true);
		if (position == 2) {
			activity.radioGroup.setVisibility(View.INVISIBLE);
			activity.skipButton.setVisibility(View.GONE);
		} else {
			activity.radioGroup.setVisibility(View.VISIBLE);
			activity.skipButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
