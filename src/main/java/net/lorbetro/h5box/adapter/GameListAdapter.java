/*
 * Adapter for game lists with two row layouts chosen once by viewType. Type 1 shows an icon and
 * name. Any other value also shows a head image, the time since the last login and a nickname.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.view.AsyncImageView;

public class GameListAdapter extends BaseDataAdapter<net.lorbetro.h5box.model.GameInfo> {

    /**
     * Fixed for the adapter's lifetime, so recycled views always carry the holder type that
     * matches the branch.
     */
    private int viewType;

    public GameListAdapter(List<net.lorbetro.h5box.model.GameInfo> data, Context context,
            int viewType) {
        super(data, context);
        this.viewType = viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only 1 picks the compact layout; every other value uses the detailed layout.
        if (viewType == 1) {
            MyGameViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_my_game_item,
                        null);
                holder = new MyGameViewHolder();
                holder.iconView = (AsyncImageView) convertView
                        .findViewById(R.id.async_imageview_game_head);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.textview_game_name);
                fontHelper.scaleText(holder.nameView);
                // Both layouts give the image view the same in-density when it is created.
                holder.iconView
                        .setInDensity(432);
                convertView.setTag(holder);
            } else {
                holder = (MyGameViewHolder) convertView.getTag();
            }
            // Fetched without a bounds check, unlike getItem, so the position must be valid.
            net.lorbetro.h5box.model.GameInfo item = data.get(position);
            // This layout takes its icon from getIcon, unlike the other branch, which uses
            // getHeadImg.
            holder.iconView.setUrl(item.getIcon());
            holder.nameView.setText(item.getName());
        } else {
            MoreGameViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.home_listview_more_game_item, null);
                holder = new MoreGameViewHolder();
                holder.iconView = (AsyncImageView) convertView
                        .findViewById(R.id.imageview_head_icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.textview_game_name);
                holder.onlineView = (TextView) convertView
                        .findViewById(R.id.textview_game_online_number);
                holder.nicknameView = (TextView) convertView
                        .findViewById(R.id.textview_game_nickname);
                fontHelper.scaleText(holder.nameView);
                fontHelper.scaleText(holder.onlineView);
                fontHelper.scaleText(holder.nicknameView);
                holder.iconView
                        .setInDensity(432);
                convertView.setTag(holder);
            } else {
                holder = (MoreGameViewHolder) convertView.getTag();
            }
            net.lorbetro.h5box.model.GameInfo game = data.get(position);
            holder.iconView.setUrl(game.getHeadImg());
            holder.nameView.setText(game.getName());
            // Elapsed milliseconds since the last login. A getLastLogin later than the device
            // clock gives a negative value.
            long time = System.currentTimeMillis() - game.getLastLogin();
            // Example: a last login 90000 ms before now passes 90000.
            holder.onlineView.setText(net.lorbetro.h5box.util.DateUtil.formatElapsedTime(time));
            holder.nicknameView.setText(game.getNickname());
        }
        return convertView;
    }

    private static class MyGameViewHolder {
        AsyncImageView iconView = null;

        TextView nameView = null;
    }

    private static class MoreGameViewHolder {
        AsyncImageView iconView = null;

        TextView nameView = null;

        TextView onlineView = null;

        TextView nicknameView = null;
    }
}
