/*
 * Binds CocosPlayGameInfo entries to reusable game rows. A new row is inflated once and its views
 * are cached in a holder kept as the row's tag. Every bind sets the icon, name, rating and grade
 * from data[position], so a recycled row shows no values from its previous game. There is no
 * header row, so list positions map straight onto the data list.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chukong.cocosplay.tiny.CocosPlayGameInfo;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.view.AsyncImageView;

/**
 * Lists CocosPlayGameInfo rows; the caller's listener finds the clicked game through the position
 * tag on the enter button.
 */
public class CocosGamesAdapter extends BaseDataAdapter<CocosPlayGameInfo> {
	private View.OnClickListener buttonClickListener;
	
	public CocosGamesAdapter(List<CocosPlayGameInfo> data, Context ctx, 
			View.OnClickListener clickListener) {
		super(data, ctx);
		buttonClickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameListHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_game_item, null);
			holder = new GameListHolder();
			holder.icon = (AsyncImageView) convertView.findViewById(R.id.async_imageview_game_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.textview_game_name);
			holder.onlineText = (TextView) convertView.findViewById(R.id.textview_game_online_number);
			holder.enterButton = (Button) convertView.findViewById(R.id.button_game_in);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_game_grade);
			holder.gradeText = (TextView) convertView.findViewById(R.id.textview_game_grade);
			holder.newBadge = (ImageView) convertView.findViewById(R.id.imageview_game_new);
			holder.hotBadge = (ImageView) convertView.findViewById(R.id.imageview_game_hot);
			
			// Text scaling runs only when a row is created; recycled rows keep the scaled text.
			fontHelper.scaleText(holder.nameText);
			fontHelper.scaleText(holder.onlineText);
			fontHelper.scaleText(holder.enterButton);
			fontHelper.scaleText(holder.gradeText);
			holder.icon.setInDensity(432);
			
			// Both badges are hidden when the row is created, and this adapter never shows them.
			holder.newBadge.setVisibility(View.GONE);
			holder.hotBadge.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			// This adapter has one view type, so a recycled row is always one it built, and its
			// tag is a GameListHolder.
			holder = (GameListHolder)convertView.getTag();
		}
		CocosPlayGameInfo gameInfo = data.get(position);
		
		holder.icon.setUrl(gameInfo.mIconLink);
		holder.nameText.setText(gameInfo.mGameName);
		// The listener is reassigned on every bind, but the tag below is what identifies the row.
		holder.enterButton.setOnClickListener(buttonClickListener);
		holder.ratingBar.setRating(gameInfo.mStar);
		// The same star value is also shown as text, through String.valueOf.
		holder.gradeText.setText(String.valueOf(gameInfo.mStar));
		// The listener must cast this tag to Integer and use it as an index into the same data
		// list.
		holder.enterButton.setTag(Integer.valueOf(position));
		return convertView;
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row skips findViewById.
	 */
	private static class GameListHolder {
		AsyncImageView icon = null;
		TextView nameText = null;
		TextView onlineText = null;
		TextView gradeText = null;
		RatingBar ratingBar = null;
		Button enterButton = null;
		ImageView newBadge = null;
		ImageView hotBadge = null;
	}
}
