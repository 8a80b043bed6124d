/*
 * Switches the category pager when a tab in the horizontal strip is tapped. It uses and updates
 * the owning fragment's currentPage.
 */
package net.lorbetro.h5box.fragment;

import android.view.View;
import android.widget.AdapterView;

import net.lorbetro.h5box.adapter.NavigationAdapter;

class GameCategoryItemClickListener implements AdapterView.OnItemClickListener {

    final GameCategoryFragment owner;

    GameCategoryItemClickListener(GameCategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Tapping the tab already selected does nothing.
        if (position != owner.currentPage) {
            ((NavigationAdapter) parent.getAdapter()).setSelectedPosition(position);

            // Called before currentPage changes, so the strip gets both the new and the old
            // position.
            owner.navigationList.scrollToMiddle(position, owner.currentPage);

            // Updated before the pager moves. When the page listener then fires for the same
            // position, it sees no change in currentPage and only loads the category.
            owner.currentPage = position;

            owner.viewPager.setCurrentItem(position, true);
        }
    }
}
