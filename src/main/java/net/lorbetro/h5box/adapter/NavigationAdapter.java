/*
 * Adapter for a navigation strip of text labels, where the selected entry is marked selected and
 * shown larger.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;

public class NavigationAdapter extends BaseDataAdapter<String> {

    public NavigationAdapter(List<String> data, Context context) {
        super(data, context);
        // Starts at 0 instead of the base class's -1, so the first entry is highlighted before any
        // selection is made.
        selectedPosition = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_navigation_item,
                    null);
        }
        TextView view = (TextView) convertView;
        view.setText(data.get(position));
        // Selected and size are set on every bind so that recycled views drop the previous
        // highlight; sizes are 18 and 16 scaled pixels.
        if (position == selectedPosition) {
            view.setSelected(true);
            view.setTextSize(18);
        } else {
            view.setSelected(false);
            view.setTextSize(16);
        }
        // Called on every bind after setTextSize, unlike the other adapters, which scale once at
        // inflation.
        fontHelper.scaleText(view);
        return convertView;
    }
}
