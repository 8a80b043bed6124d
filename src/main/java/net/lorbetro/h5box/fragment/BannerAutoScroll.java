/*
 * Advances the home banner pager one page with animation, wrapping from the last adapter index
 * back to 0, then schedules itself again after HomeFragment.bannerIntervalMs.
 */
package net.lorbetro.h5box.fragment;

class BannerAutoScroll implements Runnable {
	final HomeFragment owner;

	BannerAutoScroll( HomeFragment fragment ) {
		owner = fragment;
	}

	@Override
	public void run() {
		if ( owner.bannerAdapter != null ) {
			int idx = owner.bannerPager.getCurrentItem( ) + 1;
			if ( idx == owner.bannerAdapter.getCount( ) ) {
				idx = 0;
			}
			owner.bannerPager.setCurrentItem( idx, true );
			// Any pending run is removed before reposting, so only one run stays queued.
			owner.bannerPager.removeCallbacks( owner.bannerRunnable );
			owner.bannerPager.postDelayed( owner.bannerRunnable,
					HomeFragment.bannerIntervalMs );
		}
	}
}
