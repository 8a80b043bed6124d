/*
 * Fills a game list in one of two row styles, chosen once by the mode passed to the constructor.
 * Mode 3 shows a user's game with avatar, game name, time since last login and nickname. Any other
 * mode shows a game card with icon, type, player count, rating, enter button and a hot or new
 * badge. Since the mode never changes, a recycled row always carries the holder type its branch
 * expects. The row position is stored as the tag of the avatar or the enter button, where
 * MoreGameUserClickListener and MoreGameStartClickListener read it back to look up the GameInfo in
 * data.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.DateUtil;
import net.lorbetro.h5box.view.AsyncImageView;

/**
 * 游戏数据适配器
 */
public class GameAdapter extends BaseDataAdapter<GameInfo> {
	/**
	 * Epoch milliseconds of midnight seven days before today, in the default time zone.
	 */
	private long recentThreshold;
	/**
	 * 3 selects the more-game layout; any other value selects the game card layout.
	 */
	private int displayMode;
	
	/**
	 * Created once in the constructor and shared by all rows.
	 */
	private View.OnClickListener avatarClickListener;
	private View.OnClickListener startClickListener;
	
	private static class GameItemHolder {
		AsyncImageView icon	= null;
		ImageView newBadge	= null;
		ImageView hotBadge	= null;
		TextView nameText	= null;
		TextView typeText	= null;
		TextView onlineText = null;
		TextView gradeText	= null;
		RatingBar ratingBar = null;
		Button enterButton	= null;
	}
	
	private static class MoreGameHolder {
		AsyncImageView icon	= null;
		TextView nameText	= null;
		TextView timeText	= null;
		TextView nicknameText = null;
	}

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            需要平铺显示的数据
	 * @param context
	 *            当前的Activity
	 * @param mode
	 *            显示模式
	 */
	public GameAdapter(List<GameInfo> data, Context context, int mode) {
		super(data, context);
		avatarClickListener = new MoreGameUserClickListener(this);
		startClickListener = new MoreGameStartClickListener(this);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// start of today minus one week; games released later get the "new" badge
		recentThreshold = cal.getTimeInMillis() - 1 * 24 * 7 * 3600 * 1000;
		displayMode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (displayMode == 3) {
			MoreGameHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_more_game_item, null);
				holder = new MoreGameHolder();
				holder.icon = (AsyncImageView) convertView.findViewById(R.id.imageview_head_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.textview_game_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.textview_game_lasttime);
				holder.nicknameText = (TextView) convertView.findViewById(R.id.textview_game_nickname);
				fontHelper.scaleText(holder.nameText);
				fontHelper.scaleText(holder.timeText);
				fontHelper.scaleText(holder.nicknameText);
				holder.icon.setInDensity(432);
				// The listener is attached once at inflation, while the position tag it reads is
				// renewed on every bind.
				holder.icon.setOnClickListener(avatarClickListener);
				convertView.setTag(holder);
			} else {
				holder = (MoreGameHolder)convertView.getTag();
			}
			GameInfo info = data.get(position);
			holder.icon.setUrl(info.getHeadImg());
			// Must be reset on each bind because rows are recycled; MoreGameUserClickListener uses
			// it to index data.
			holder.icon.setTag(Integer.valueOf(position));
			holder.nameText.setText(info.getName());
			// The time since getLastLogin() is computed at bind time, so it is only updated when
			// the row is bound again.
			long diff = System.currentTimeMillis() - info.getLastLogin();
			holder.timeText.setText(DateUtil.formatElapsedTime(diff));
			holder.nicknameText.setText(info.getNickname());
		} else {
			GameItemHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_game_item, null);
				holder = new GameItemHolder();
				holder.icon = (AsyncImageView) convertView.findViewById(R.id.async_imageview_game_head);
				holder.nameText = (TextView) convertView.findViewById(R.id.textview_game_name);
				holder.onlineText = (TextView) convertView.findViewById(R.id.textview_game_online_number);
				holder.enterButton = (Button) convertView.findViewById(R.id.button_game_in);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_game_grade);
				holder.gradeText = (TextView) convertView.findViewById(R.id.textview_game_grade);
				holder.newBadge = (ImageView) convertView.findViewById(R.id.imageview_game_new);
				holder.hotBadge = (ImageView) convertView.findViewById(R.id.imageview_game_hot);
				holder.typeText = (TextView) convertView.findViewById(R.id.textview_game_type);
				
				fontHelper.scaleText(holder.nameText);
				fontHelper.scaleText(holder.typeText);
				fontHelper.scaleText(holder.onlineText);
				fontHelper.scaleText(holder.enterButton);
				fontHelper.scaleText(holder.gradeText);
				holder.icon.setInDensity(432);
				convertView.setTag(holder);
			} else {
				holder = (GameItemHolder)convertView.getTag();
			}
			GameInfo info = data.get(position);
			holder.icon.setUrl(info.getIcon());
			holder.nameText.setText(info.getName());
			
			// A null type shows "未知游戏"; otherwise the type is followed by "游戏".
			if (info.getType() == null) {
				holder.typeText.setText("未知游戏");
			} else {
				holder.typeText.setText(info.getType() + "游戏");
			}
			// Example: getUsers() of 35 shows "35人在玩".
			holder.onlineText.setText(info.getUsers() + "人在玩");
			holder.enterButton.setOnClickListener(startClickListener);
			// The rating bar and the grade text both show getScore().
			holder.ratingBar.setRating(info.getScore());
			holder.gradeText.setText(String.valueOf(info.getScore()));
			// Renewed on every bind, like the avatar tag in mode 3; MoreGameStartClickListener
			// reads it as the data index.
			holder.enterButton.setTag(Integer.valueOf(position));
	
			// Both badges are set on every bind, so a recycled row never keeps the badges of an
			// earlier game.
			if (info.isHot()) {
				holder.hotBadge.setVisibility(View.VISIBLE);
			} else {
				holder.hotBadge.setVisibility(View.GONE);
			}
			Date date = info.getAddTime();
	
			// Hot takes precedence over new. Example: a game added two days ago that is not hot
			// shows the new badge; the same game marked hot shows only the hot badge; a null add
			// time never shows new.
			if ((!info.isHot()) && (date != null)
					&& (date.getTime() > recentThreshold)) {
				holder.newBadge.setVisibility(View.VISIBLE);
			} else {
				holder.newBadge.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
