/*
 * Feeds a list whose first row is a category selector and whose other rows show games, each with
 * an online count, type text and a hot or new badge. A second copy of the selector, passed in by
 * the caller, serves as the pinned overlay, and both copies are set from the shared checkedId
 * whenever they are bound or requested. Radio group changes go to one GameCheckedListener and
 * enter buttons to one GameClickListener, both built with this adapter. Rows are recycled per view
 * type, so header and game views never trade places.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.PinnedHeaderHost;

/**
 * Game list adapter. Position 0 is always the category header row, and positions 1..n map to
 * data[0..n-1]. The header row is also the one handed out as the pinned view.
 */
public class HomeGameListAdapter extends BaseDataAdapter<GameInfo> implements PinnedHeaderHost.PinnedHeaderSource {

    // 热门游戏的RadioButton的点击监听器
    private RadioGroup.OnCheckedChangeListener checkedListener = new GameCheckedListener(this);
    // 游戏列表项点击监听器
    private View.OnClickListener itemClickListener = new GameClickListener(this);

    /**
     * These are the row type ids; adding a third type means raising getViewTypeCount as well.
     */
    private static final int TYPE_HEADER = 0, // 标题
    				  TYPE_ITEM = 1; // 列表项
    
    /**
     * Midnight today minus seven days, in milliseconds. A game released after this moment gets the
     * "new" icon.
     */
    private long recentCutoff;
    
    /**
     * This instance is used only as the pinned overlay. It is separate from the header rows
     * inflated in getView.
     */
    private View headerView; // 热门游戏标题View
    Handler handler; // 消息Handler
    /**
     * Both header instances share this value, so each shows the same category whenever it is
     * rebound.
     */
    int checkedId = R.id.radiobutton_game_recommend; // 当前选中的分类按钮

    /**
     * headerView must already have layout params, because its width param is changed here and its
     * children are looked up by id.
     */
    public HomeGameListAdapter(List<GameInfo> data, Context context, Handler handler, View headerView) {
        super(data, context);
        this.handler = handler;
        this.headerView = headerView;

        //// 初始化标题
        RadioButton recommendedRadioButton = (RadioButton) this.headerView.findViewById(R.id.radiobutton_game_recommend);
        RadioButton newestRadioButton = (RadioButton) this.headerView.findViewById(R.id.radiobutton_game_newest);
        RadioButton mostPlayersRadioButton = (RadioButton) this.headerView.findViewById(R.id.radiobutton_game_most_people);
        // The same listener instance serves the pinned copy and every inflated header, so a choice
        // made in either reaches one place.
        RadioGroup radioGroup = (RadioGroup) this.headerView.findViewById(R.id.radiogroup_game_introduction);
        
        fontHelper.scaleText(recommendedRadioButton);
        fontHelper.scaleText(newestRadioButton);
        fontHelper.scaleText(mostPlayersRadioButton);
        
        // 监听器
        radioGroup.setOnCheckedChangeListener(checkedListener);
        
        // 隐藏标题，并设置布局通吃
        // The view stays in the screen's layout (PinnedHeaderHost shows it over the list), so it
        // keeps its parent's kind of layout params; list-row params crash the parent's layout.
        headerView.getLayoutParams().width = AbsListView.LayoutParams.MATCH_PARENT;
        // It starts hidden, and nothing in this adapter makes it visible again.
        headerView.setVisibility(View.GONE);
        
        // 计算最新游戏分界线
        Calendar calendar = Calendar.getInstance();
    	// Clearing the hour, minute, second and millisecond moves the calendar to the start of
    	// today in the default time zone; the cutoff is computed once, so it does not move if the
    	// adapter outlives the day.
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	// 604800000 = 7 × 24 × 3600 × 1000. The later comparison is strict, so a game released
    	// exactly seven days before today's midnight is not "new", but one released a millisecond
    	// later is.
    	this.recentCutoff = calendar.getTimeInMillis() - 604800000L; // 7天
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Both type values stay below getViewTypeCount(), as the
        // list requires.
        return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types: header rows and game rows, matching the two type ids.
        return 2;
    }

    /**
     * With 12 games the list has 13 rows: the header, then positions 1 to 12.
     */
    @Override
    public int getCount() {
        // One extra row for the header. A null list still yields the header alone, so the count is
        // never zero.
        return data != null ? data.size() + 1 : 1;
    }

    /**
     * Position 0 builds or rebinds a selector; any other position binds data[position - 1] into a
     * cached game row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView here is always a header view, because the header has its own view
        // type.
        if (position == 0) { // 热门游戏标题项
            if (convertView == null) {
                // Each list header is a fresh inflation, separate from the pinned headerView, so
                // it needs its own text scaling and listener.
                View view = inflater.inflate(R.layout.home_listview_game_pinned_item, null);
                
                RadioButton recommendedRadioButton = (RadioButton) view.findViewById(R.id.radiobutton_game_recommend);
                RadioButton newestRadioButton = (RadioButton) view.findViewById(R.id.radiobutton_game_newest);
                RadioButton mostPlayersRadioButton = (RadioButton) view.findViewById(R.id.radiobutton_game_most_people);
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_game_introduction);
                
                fontHelper.scaleText(recommendedRadioButton);
                fontHelper.scaleText(newestRadioButton);
                fontHelper.scaleText(mostPlayersRadioButton);
                
                // 监听器
                radioGroup.setOnCheckedChangeListener(checkedListener);
                // The listener is attached before check(), so check() calls it.
                // GameCheckedListener ignores the call because the id already equals checkedId, so
                // no request is sent.
                radioGroup.check(checkedId);

                convertView = view;
                // The group is stored as the tag so that rebinding can reach it without another
                // findViewById.
                convertView.setTag(radioGroup);
            }

            // 设置当前选中项
            RadioGroup rg = (RadioGroup) convertView.getTag();
            // Rebound on every call so that a recycled header shows a category that was chosen
            // through the pinned header.
            rg.check(checkedId);

        } else { // 游戏列表项
            GameViewHolder holder;

            if (convertView == null) {
                holder = new GameViewHolder();
                convertView = inflater.inflate(R.layout.listview_game_item, null);
                holder.headImage = (AsyncImageView) convertView.findViewById(R.id.async_imageview_game_head);
                holder.nameView = (TextView) convertView.findViewById(R.id.textview_game_name);
                holder.onlineView = (TextView) convertView.findViewById(R.id.textview_game_online_number);
                holder.enterButton = (Button) convertView.findViewById(R.id.button_game_in);
                holder.typeView = (TextView) convertView.findViewById(R.id.textview_game_type);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.imageview_game_new);
                holder.hotIcon = (ImageView) convertView.findViewById(R.id.imageview_game_hot); 
                
                // Scaling runs only when a row is created; recycled rows keep the scaled text.
                fontHelper.scaleText(holder.nameView);
                fontHelper.scaleText(holder.onlineView);
                fontHelper.scaleText(holder.enterButton);
                fontHelper.scaleText(holder.typeView);
                
                // 设置图片质量
                holder.headImage.setInDensity(432);

                convertView.setTag(holder);
            } else {
                // Only game rows reach this branch, because the header has its own view type, so
                // the tag is always a GameViewHolder.
                holder = (GameViewHolder) convertView.getTag();
            }

            // Shift by one to skip the header row.
            GameInfo game = data.get(position - 1);
            // 设置标题，设置同步显示的图片
            holder.headImage.setUrl(game.getIcon());
            // Position 3 shows data[2]; the same one-row shift applies to the data lookup and to
            // the button tag set below.
            holder.nameView.setText(game.getName());
            // The online count is shown as the number followed by a fixed suffix, and the type
            // text is built the same way.
            holder.onlineView.setText(game.getUsers() + "人在玩");
            // A single listener is shared by every row. The tag set below tells it which game was
            // tapped.
            holder.enterButton.setOnClickListener(itemClickListener);
            holder.typeView.setText(game.getType() + "游戏");
            // 游戏项目tag
            holder.enterButton.setTag(Integer.valueOf(position - 1));
            // Both icons are set on every bind, because the holder's views are recycled from other
            // games.
            if (game.isHot()) {
            	holder.hotIcon.setVisibility(View.VISIBLE);
            } else {
            	holder.hotIcon.setVisibility(View.GONE);
            }
            // The cutoff is today's midnight minus seven days, so a game added yesterday passes it
            // and shows the new icon unless it is hot.
            Date date = game.getAddTime();
        	// The hot and new icons never show together. A recommended game, or one with no
        	// release date, never gets the new icon.
        	if (!game.isHot() && date != null && date.getTime() > recentCutoff) {
            	holder.newIcon.setVisibility(View.VISIBLE);
            } else {
            	holder.newIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * position and convertView are ignored, and the same headerView is always returned, so callers
     * share one overlay.
     */
    @Override
    public View getPinnedHeaderView(int position, View convertView, ViewGroup parent) {
        // The checked state is restored each time the pinned header is requested.
        RadioGroup rg = (RadioGroup) headerView.findViewById(R.id.radiogroup_game_introduction);
        rg.check(checkedId);
        return headerView;
    }

    @Override
    public boolean isItemViewPinned(int position) {
        // Only the header row can be pinned, matching the single pinned view returned above.
        return position == 0;
    }

    /**
     * Caches a game row's child views so that rebinding avoids repeated lookups.
     */
    private static class GameViewHolder {
    	AsyncImageView headImage = null; // 游戏头像
        ImageView newIcon = null,
        	  	  hotIcon = null;
        TextView nameView = null, // 游戏名称
                 typeView = null, // 游戏类型
                 onlineView = null; // 在线人数
        Button enterButton = null; // 开始游戏按钮
    }
}
