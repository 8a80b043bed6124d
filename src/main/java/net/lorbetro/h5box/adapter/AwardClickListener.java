/*
 * Click handler for the status cell of an award-record row. It opens the award screen for the
 * record at the clicked position and waits for a result.
 */
package net.lorbetro.h5box.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import net.lorbetro.h5box.activity.AwardActivity;
import net.lorbetro.h5box.activity.AwardRecordActivity;
import net.lorbetro.h5box.activity.LuckyWheelActivity;

class AwardClickListener implements OnClickListener {

    final AwardRecordAdapter adapter;

    AwardClickListener(AwardRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, AwardActivity.class);
        // The Integer tag is the row position that AwardRecordAdapter.getView sets on every bind,
        // so it indexes the adapter's current data.
        int position = (Integer) v.getTag();
        net.lorbetro.h5box.model.Statistic statistic = adapter.data.get(position);
        // Extras are the award details looked up by gift id, the record id under "turnid", and the
        // row position, which the result can use to find the row again.
        intent.putExtra("awardInfo",
                LuckyWheelActivity.getAwardInfo(statistic.getGiftId()));
        intent.putExtra("turnid", statistic.getId());
        intent.putExtra("position", position);
        ((Activity) adapter.context).startActivityForResult(intent,
                AwardRecordActivity.REQUEST_CODE_AWARD);
    }
}
