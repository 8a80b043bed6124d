/*
 * Adapter for a transaction list that mixes two record types in one list: money records, which
 * show the amount, type and time, and game purchases, which show the game, item and count, the
 * gold cost and the time.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;

public class TransactionAdapter extends BaseDataAdapter<net.lorbetro.h5box.model.Feedable> {

    public TransactionAdapter(List<net.lorbetro.h5box.model.Feedable> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_transaction_item,
                    null);
            holder = new ViewHolder();
            holder.amountView = (TextView) convertView
                    .findViewById(R.id.textview_1);
            holder.quantityView = (TextView) convertView
                    .findViewById(R.id.textview_2);
            holder.descView = (TextView) convertView
                    .findViewById(R.id.textview_3);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.textview_time);
            fontHelper.scaleText(holder.amountView);
            fontHelper.scaleText(holder.quantityView);
            fontHelper.scaleText(holder.descView);
            fontHelper.scaleText(holder.timeView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns null for an invalid position, and null matches neither type below.
        net.lorbetro.h5box.model.Feedable feedable = getItem(position);
        if (feedable instanceof net.lorbetro.h5box.model.Feedback) {
            net.lorbetro.h5box.model.Feedback feedback = (net.lorbetro.h5box.model.Feedback) feedable;
            // The money value is divided by 100 before the unit is added; an integer 1500 shows as
            // 15元.
            holder.amountView.setText(feedback.getMoney() / 100
                    + "元");
            // Hidden with INVISIBLE rather than GONE, so the row keeps its layout space.
            holder.quantityView.setVisibility(View.INVISIBLE);
            holder.descView.setText(feedback.getTypeName());
            holder.timeView
                    .setText(net.lorbetro.h5box.util.DateUtil.formatDate(feedback.getAddTime(),
                            "yyyy-MM-dd HH:mm:ss"));
        } else if (feedable instanceof net.lorbetro.h5box.model.Event) {
            net.lorbetro.h5box.model.Event event = (net.lorbetro.h5box.model.Event) feedable;
            // Status 2 events get a suffix appended to the name.
            if (event.getStatus() == 2) {
                holder.amountView.setText(event.getGameName() + "（测试）");
            } else {
                holder.amountView.setText(event.getGameName());
            }
            // Made visible again because a recycled row may come from a money record that hid it.
            holder.quantityView.setVisibility(View.VISIBLE);
            holder.quantityView.setText(event.getGamePName() + " x "
                    + event.getGamePNum());
            holder.descView.setText("消费：" + event.getGold() + "金豆");
            holder.timeView
                    .setText(net.lorbetro.h5box.util.DateUtil.formatDate(event.getAddTime(),
                            "yyyy-MM-dd HH:mm:ss"));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView amountView = null;
        TextView quantityView = null;
        TextView descView = null;
        TextView timeView = null;
    }
}
