/*
 * Keeps the banner pager's edge pages and its indicator dots in step as pages are selected.
 */
package net.lorbetro.h5box.fragment;

import android.support.v4.view.ViewPager;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	final HomeFragment owner;

	BannerPageChangeListener( HomeFragment fragment ) {
		owner = fragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting index 0 jumps without animation to count - 2, the last index jumps to 1, and
		// any other index checks dot position - 1. With 5 pages, index 0 goes to 3, index 4 goes
		// to 1, and index 2 checks dot 1.
		if ( position == 0 ) {
			owner.bannerPager.setCurrentItem( owner.bannerPager.getAdapter( )
					.getCount( ) - 2, false );
		} else if ( position == owner.bannerPager.getAdapter( ).getCount( ) - 1 ) {
			owner.bannerPager.setCurrentItem( 1, false );
		} else {
			owner.checkDot( position - 1 );
		}
	}
}
