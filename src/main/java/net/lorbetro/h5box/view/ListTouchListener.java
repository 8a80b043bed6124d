/*
 * Feeds every touch on the view to the list's gesture detector; the detector's return value
 * decides whether the touch counts as consumed.
 */
package net.lorbetro.h5box.view;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener
{
    final HorizontalListView listView;

    ListTouchListener(HorizontalListView listView)
    {
        this.listView = listView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.listView.gestureDetector.onTouchEvent(event);
    }
}
