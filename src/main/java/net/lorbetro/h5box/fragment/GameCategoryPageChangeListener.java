/*
 * Keeps the tab strip in step with swipes on the category pager. When a page is selected it
 * scrolls and highlights the matching tab, records the position as currentPage, and asks the
 * owning fragment to load that category.
 */
package net.lorbetro.h5box.fragment;

import android.support.v4.view.ViewPager;

import net.lorbetro.h5box.adapter.NavigationAdapter;

class GameCategoryPageChangeListener implements ViewPager.OnPageChangeListener {

    final GameCategoryFragment owner;

    GameCategoryPageChangeListener(GameCategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // 可以在这里处理滚动过程中显示的对象，比如导航对象的聚焦显示
    }

    @Override
    public void onPageSelected(int position) {
        // Must run before currentPage is updated, since it takes the previous position as its
        // second argument.
        owner.navigationList.scrollToMiddle(position, owner.currentPage);

        ((NavigationAdapter) owner.navigationList.getAdapter())
                .setSelectedPosition(position);

        owner.currentPage = position;

        // Only loads from cache or the network when the page's list has no adapter yet.
        owner.loadCategory(owner.currentPage);

        com.umeng.a.f.b(owner.getActivity(), "h5_events_gamelist_" + position);
    }

}
