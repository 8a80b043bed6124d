/*
 * Lays out game entries two per row: row p shows data item 2p on the left and 2p+1 on the right.
 * getCount is half the data size rounded up, while getDataCount keeps the raw size. Each side's
 * game area and avatar carry their data index as a tag. GameOpenClickListener reads that index to
 * launch the game, and UserCenterClickListener reads it to open that user's center.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.view.AsyncImageView;

public class GameMasterAdapter extends BaseDataAdapter<GameInfo> {

	public GameMasterAdapter(List<GameInfo> data, Context context) {
		super(data, context);
	}

	@Override
	public int getCount() {
		// For example, 5 items give ceil(2.5) = 3 rows, and the last row has only a left entry.
		return (int) Math.ceil(super.getCount() / 2.0);
	}

	/**
	 * 数据总数
	 */
	public int getDataCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		GameMasterViewHolder holder;

		if (view == null) {// 创建视图
			view = inflater.inflate(R.layout.listview_gamemaster_item, null);
			holder = new GameMasterViewHolder();

			holder.leftHeadIcon = (AsyncImageView) view.findViewById(R.id.imageview_head_icon1);
			holder.leftGameIcon = (AsyncImageView) view.findViewById(R.id.imageview_icon1);
			holder.leftNickname = (TextView) view.findViewById(R.id.textview_game_nickname1);
			holder.leftGameName = (TextView) view.findViewById(R.id.textview_game_name1);
			holder.leftScore = (TextView) view.findViewById(R.id.textview_game_score1);
			holder.leftLayout = (LinearLayout) view.findViewById(R.id.master_layout1);
			holder.leftGameLayout = (LinearLayout) view.findViewById(R.id.game_linear_1);

			holder.rightHeadIcon = (AsyncImageView) view.findViewById(R.id.imageview_head_icon2);
			holder.rightGameIcon = (AsyncImageView) view.findViewById(R.id.imageview_icon2);
			holder.rightNickname = (TextView) view.findViewById(R.id.textview_game_nickname2);
			holder.rightGameName = (TextView) view.findViewById(R.id.textview_game_name2);
			holder.rightScore = (TextView) view.findViewById(R.id.textview_game_score2);
			holder.rightLayout = (LinearLayout) view.findViewById(R.id.master_layout2);
			holder.rightGameLayout = (LinearLayout) view.findViewById(R.id.game_linear_2);
			
			fontHelper.scaleText(holder.leftGameName);
			fontHelper.scaleText(holder.leftScore);
			fontHelper.scaleText(holder.leftNickname);
			fontHelper.scaleText(holder.rightGameName);
			fontHelper.scaleText(holder.rightScore);
			fontHelper.scaleText(holder.rightNickname);

			holder.leftGameLayout.setOnClickListener(gameClickListener);
			holder.leftHeadIcon.setOnClickListener(userClickListener);
			holder.rightHeadIcon.setOnClickListener(userClickListener);
			holder.rightGameLayout.setOnClickListener(gameClickListener);

			view.setTag(holder);
		} else {
			holder = (GameMasterViewHolder) view.getTag();
		}
		// The left slot is always filled; getCount keeps 2p below the data size.
		GameInfo gameInfo = data.get(position * 2);

		holder.leftGameIcon.setUrl(gameInfo.getIcon());
		holder.leftGameName.setText(gameInfo.getName());
		holder.leftScore.setText(gameInfo.getUserScore()
				+ gameInfo.getGradeSuffix());
		holder.leftHeadIcon.setUrl(gameInfo.getHeadImg());
		holder.leftNickname.setText(gameInfo.getNickname());
		// Tags hold data indexes, not ids, so the listeners read the item again from data.
		holder.leftHeadIcon.setTag(position * 2);
		holder.leftGameLayout.setTag(position * 2);
		// The right half is made INVISIBLE rather than GONE, so it keeps its space in the layout,
		// when index 2p+1 is past the end or its item is null.
		if (position * 2 + 1 < data.size()) {// 还有数据
			gameInfo = data.get(position * 2 + 1);
			if (gameInfo != null) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.rightGameIcon.setUrl(gameInfo.getIcon());
				holder.rightGameName.setText(gameInfo.getName());
				holder.rightScore.setText(gameInfo.getUserScore()
						+ gameInfo.getGradeSuffix());
				holder.rightHeadIcon.setUrl(gameInfo.getHeadImg());
				holder.rightNickname.setText(gameInfo.getNickname());
				holder.rightHeadIcon.setTag(position * 2 + 1);
				holder.rightGameLayout.setTag(position * 2 + 1);
			} else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}

		} else {
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * One listener of each kind serves every row; each reads only the tag of the clicked view.
	 */
	private View.OnClickListener userClickListener = new UserCenterClickListener(this);
	private View.OnClickListener gameClickListener = new GameOpenClickListener(this);
	
	/**
	 * Views for both halves of a row; leftLayout and rightLayout are whole halves, while the game
	 * layouts are the clickable game areas.
	 */
	private static class GameMasterViewHolder {
		AsyncImageView leftHeadIcon = null;
		AsyncImageView leftGameIcon = null;
		TextView leftGameName = null;
		TextView leftNickname = null;
		TextView leftScore = null;

		AsyncImageView rightHeadIcon = null;
		AsyncImageView rightGameIcon = null;
		TextView rightGameName = null;
		TextView rightNickname = null;
		TextView rightScore = null;
		// 用来记录左右布局和游戏的布局
		LinearLayout leftLayout = null;
		LinearLayout rightLayout = null;

		LinearLayout leftGameLayout = null;
		LinearLayout rightGameLayout = null;
	}
}
