/*
 * Adapter for search history rows, where each item is either a search string or a game whose name
 * is shown.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;

/**
 * Items are Object because the list mixes strings and game records.
 */
public class SearchHistoryAdapter extends BaseDataAdapter<Object> {

    public SearchHistoryAdapter(List<Object> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_searchhistorygame_item,
                    null);
            holder = new HistoryViewHolder();
            holder.historyView = (TextView) convertView
                    .findViewById(R.id.textview_searchhistory);
            fontHelper.scaleText(holder.historyView);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Anything that is not a String is cast to GameInfo and shown by its name.
        if(data.get(position) instanceof String) {
            String history = (String) data.get(position);
            holder.historyView.setText(history);
        } else {
            net.lorbetro.h5box.model.GameInfo info = (net.lorbetro.h5box.model.GameInfo) data.get(position);
            holder.historyView.setText(info.getName());
        }
        return convertView;
    }

    private static class HistoryViewHolder {
        TextView historyView = null;
    }
}
