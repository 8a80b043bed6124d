/*
 * Loads content when the main ViewPager selects a page. Index 1 loads the current category and
 * index 2 loads the first page of the game master list; no other page triggers a load.
 */
package net.lorbetro.h5box.activity;

import android.support.v4.view.ViewPager;

class MainPageListener implements ViewPager.OnPageChangeListener {

	final MainActivity activity;
	
	MainPageListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageSelected(int position) {
		if (position == 1) {
			activity.categoryFragment.loadCurrentCategory();
		} else if (position == 2) {
			activity.gameMasterFragment.loadFirstPage();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
}
