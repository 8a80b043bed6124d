/*
 * Adapter that binds award records to rows showing the prize name from the wheel's award lookup,
 * the formatted time and a status cell. One shared click listener handles every status cell and
 * finds its record through the position tag.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.LuckyWheelActivity;

/**
 * Lists lucky-wheel award records. The status column's look and clickability follow the record's
 * status value.
 */
public class AwardRecordAdapter extends
        BaseDataAdapter<net.lorbetro.h5box.model.Statistic> {

    /**
     * One listener for all rows; it finds its row through the status view's tag, not by capturing
     * a position.
     */
    private OnClickListener clickListener = new AwardClickListener(this);

    public AwardRecordAdapter(List<net.lorbetro.h5box.model.Statistic> data,
            Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listview_award_record_item, null);
            holder = new ViewHolder();
            holder.prizeView = (TextView) convertView
                    .findViewById(R.id.textview_1);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.textview_2);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.textview_3);
            // Text scaling runs once per inflated view, not on every bind.
            fontHelper.scaleText(holder.prizeView);
            fontHelper.scaleText(holder.timeView);
            fontHelper.scaleText(holder.statusView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        net.lorbetro.h5box.model.Statistic statistic = data.get(position);
        net.lorbetro.h5box.model.BaseItem award = LuckyWheelActivity
                .getAwardInfo(statistic.getGiftId());
        holder.prizeView.setText(award.getName());
        holder.timeView.setText(net.lorbetro.h5box.util.DateUtil.formatDate(statistic.getAddTime(),
                "yyyy-MM-dd HH:mm:ss"));
        // setOnClickListener makes the view clickable again, so each status case has to set
        // clickability after this call.
        holder.statusView.setOnClickListener(clickListener);
        // Each case sets background, text colour, clickability and label again, because a recycled
        // row still has the previous record's values. Only status 0 gives a clickable claim
        // button; 1 and 2 are fixed labels, and any other value shows the expired label.
        switch (statistic.getStatus()) {
        case 0:
            holder.statusView
                    .setBackgroundResource(R.drawable.button_receive_award_selector);
            holder.statusView.setClickable(true);
            holder.statusView
                    .setTextColor(context.getResources().getColorStateList(R.color.button_text_color));
            holder.statusView.setText("领奖");
            break;
        case 1:
            holder.statusView.setBackgroundColor(Color.WHITE);
            holder.statusView.setTextColor(context.getResources().getColor(
                    R.color.custom_dark_666666));
            holder.statusView.setClickable(false);
            holder.statusView.setText("处理中");
            break;
        case 2:
            holder.statusView.setBackgroundColor(Color.WHITE);
            holder.statusView.setClickable(false);
            holder.statusView.setTextColor(context.getResources().getColor(
                    R.color.custom_dark_666666));
            holder.statusView.setText("已发奖");
            break;
        default:
            holder.statusView.setBackgroundColor(Color.WHITE);
            holder.statusView.setTextColor(context.getResources().getColor(
                    R.color.custom_dark_666666));
            holder.statusView.setClickable(false);
            holder.statusView.setText("已过期");
            break;
        }
        // Set again on every bind so that a recycled view points to its new position.
        holder.statusView.setTag(position);
        return convertView;
    }

    private static class ViewHolder {
        TextView prizeView = null;

        TextView timeView = null;

        TextView statusView = null;
    }
}
