/*
 * Builds chat rows for a list view, choosing one of four row layouts per message from its type and
 * from whether its sender is the logged-in user. getView asks getItemViewType for the layout and
 * inflates it through createView only when no recycled row is given. bindView then casts the row's
 * tag to the matching holder and fills it. Each create method stores its holder as the row's tag,
 * so a bind method may only ever see rows built for the same view type. Avatar taps carry the user
 * id in the avatar's tag to UserClickListener, and share-bubble taps carry the GameInfo in the
 * layout tag to ChatClickListener.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.model.Subscription;
import net.lorbetro.h5box.util.EmojiManager;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;

/**
 * Chat message list adapter: messages of the current user are shown on the
 * right, all others on the left.
 */
public class ChatAdapter extends BaseDataAdapter<Subscription> {
	/**
	 * Message types are read from getType(); any other value falls through to
	 * VIEW_TYPE_RIGHT_TEXT.
	 */
	public static final int MESSAGE_TYPE_TEXT 	= 1;
	public static final int MESSAGE_TYPE_SHARE 	= 2;
	
	/**
	 * Row kinds returned by getItemViewType; the list view requires them to lie in 0 to
	 * getViewTypeCount() - 1, here 0 to 3.
	 */
	public static final int VIEW_TYPE_RIGHT_TEXT 	= 0;
	public static final int VIEW_TYPE_RIGHT_SHARE 	= 1;
	public static final int VIEW_TYPE_LEFT_TEXT 	= 2;
	public static final int VIEW_TYPE_LEFT_SHARE 	= 3;
	
	/**
	 * Both listeners are shared by every row of this adapter. They learn what to open from the tag
	 * of the clicked view, not from the row position.
	 */
	private View.OnClickListener chatClickListener = new ChatClickListener(this);
	private View.OnClickListener userClickListener = new UserClickListener(this);
	
	/**
	 * Holders cache the views found once at inflation, so binding a recycled row needs no
	 * findViewById; all four create methods fill these base fields.
	 */
	private static class ChatBaseHolder {
		AsyncImageView avatar;
		ImageView sexIcon;
		TextView nameText;
	}
	
	private static class RightTextHolder extends ChatBaseHolder {
		TextView contentText;
	}
	
	/**
	 * The left text row also keeps its content layout, because its bubble background depends on
	 * the sender id.
	 */
	private static class LeftTextHolder extends ChatBaseHolder {
		LinearLayout contentLayout;
		TextView contentText;
	}

	/**
	 * One holder type serves both share layouts, which have the same view ids apart from the
	 * avatar.
	 */
	private static class ShareHolder extends ChatBaseHolder {
		LinearLayout contentLayout;
		AsyncImageView gameIcon;
		TextView gameName;
		TextView gameType;
		TextView onlineCount;
	}
	
	public ChatAdapter(Context context, List<Subscription> items) {
		super(items, context);
	}

	/**
	 * True only when a user is logged in and the ids match; with no current user every message
	 * counts as someone else's and goes on the left.
	 */
	private boolean isSelfUser(int userid) {
		return ((UserSession.currentUser != null) 
			&& (UserSession.currentUser.getId() == userid));
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
	    // Must equal the number of VIEW_TYPE constants, so that the list view only hands getView a
	    // convertView built for the same type.
	    return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		Subscription message = getItem(position);
		// Example: a text message (type 1) from user 7 while user 7 is logged in maps to
		// VIEW_TYPE_RIGHT_TEXT (0); from user 9 it maps to VIEW_TYPE_LEFT_TEXT (2).
		int itemType = VIEW_TYPE_RIGHT_TEXT;
		int messageType = message.getType();
		int userid = message.getUserId();
		
		switch (messageType) {
		case MESSAGE_TYPE_TEXT:
			itemType = isSelfUser(userid) ? VIEW_TYPE_RIGHT_TEXT : VIEW_TYPE_LEFT_TEXT;
			break;
		case MESSAGE_TYPE_SHARE:
			itemType = isSelfUser(userid) ? VIEW_TYPE_RIGHT_SHARE : VIEW_TYPE_LEFT_SHARE;
			break;
		}
		return itemType;
 	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Subscription message = getItem(position);
		int messageType = getItemViewType(position);

		// A recycled convertView is reused as it is, since its tag already holds the holder for
		// this view type.
		if (convertView == null) {
			convertView = createView(messageType);
		}
		bindView(message, convertView, messageType);
		
		return convertView;
	}
	
	/**
	 * Returns null for a value outside 0 to 3, in which case bindView does nothing.
	 */
	protected View createView(int type) {
		View view = null;

		switch (type) {
		case VIEW_TYPE_RIGHT_TEXT:
			view = createRightTextView(R.layout.chat_item_msg_text_r);
			break;
		case VIEW_TYPE_RIGHT_SHARE: 
			view = createRightShareView(R.layout.chat_item_msg_share_r);
			break;
		case VIEW_TYPE_LEFT_TEXT:
			view = createLeftTextView(R.layout.chat_item_msg_text_l);
			break;
		case VIEW_TYPE_LEFT_SHARE:
			view = createLeftShareView(R.layout.chat_item_msg_share_l);
			break;
		}
		return view;
	}
	
	private void bindView(Subscription message, View view, int viewType) {
		if (view == null) 
			return;
		
		// The holder cast follows the view type, so a row built for a different type would throw
		// ClassCastException here.
		switch (viewType) {
		case VIEW_TYPE_RIGHT_TEXT:
			bindRightText(message, (RightTextHolder)view.getTag());
			break;
		case VIEW_TYPE_RIGHT_SHARE: 
			bindRightShare(message, (ShareHolder)view.getTag());
			break;
		case VIEW_TYPE_LEFT_TEXT:
			bindLeftText(message, (LeftTextHolder)view.getTag());
			break;
		case VIEW_TYPE_LEFT_SHARE:
			bindLeftShare(message, (ShareHolder)view.getTag());
			break;
		}
	}
	
	private View createRightTextView(int layoutResId) {
		RightTextHolder holder = new RightTextHolder();
		// Right rows find the avatar under userhead_img, while left rows use imageview_head_icon;
		// each create method must match the ids of its own layout.
		View view = View.inflate(context, layoutResId, null);
		holder.sexIcon = (ImageView) view.findViewById(R.id.sex_img);
		holder.nameText = (TextView) view.findViewById(R.id.username_text);
		holder.avatar = (AsyncImageView) view.findViewById(R.id.userhead_img);
		holder.contentText = (TextView) view.findViewById(R.id.chat_content_text);
		
		// Text sizes are scaled once at inflation, not again on each bind.
		fontHelper.scaleText(holder.nameText);
		fontHelper.scaleText(holder.contentText);
		view.setTag(holder);
		
		return view;
	}
	
	private View createRightShareView(int layoutResId) {
		ShareHolder holder = new ShareHolder();
		View view = View.inflate(context, layoutResId, null);
		holder.sexIcon = (ImageView) view.findViewById(R.id.sex_img);
		holder.nameText = (TextView) view.findViewById(R.id.username_text);
		holder.avatar = (AsyncImageView) view.findViewById(R.id.userhead_img);
		holder.gameIcon = (AsyncImageView) view.findViewById(R.id.imageview_game_head);
		holder.gameName = (TextView) view.findViewById(R.id.textview_game_name);
		holder.gameType = (TextView) view.findViewById(R.id.textview_game_type);
		holder.onlineCount = (TextView) view.findViewById(R.id.textview_game_online_number);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_bg_layout);
		
		fontHelper.scaleText(holder.nameText);
		fontHelper.scaleText(holder.gameName);
		fontHelper.scaleText(holder.gameType);
		fontHelper.scaleText(holder.onlineCount);
		// The click listener is attached once here; the game it opens is set as the content
		// layout's tag on every bind.
		holder.contentLayout.setOnClickListener(this.chatClickListener);
		view.setTag(holder);
		
		return view;
	}

	private View createLeftTextView(int layoutResId) {
		LeftTextHolder holder = new LeftTextHolder();
		View view = View.inflate(context, layoutResId, null);
		holder.sexIcon = (ImageView) view.findViewById(R.id.sex_img);
		holder.nameText = (TextView) view.findViewById(R.id.username_text);
		holder.avatar = (AsyncImageView) view.findViewById(R.id.imageview_head_icon);
		holder.contentText = (TextView) view.findViewById(R.id.chat_content_text);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_bg_layout);
		
		fontHelper.scaleText(holder.nameText);
		fontHelper.scaleText(holder.contentText);
		view.setTag(holder);
		
		return view;
	}
	
	private View createLeftShareView(int layoutResId) {
		ShareHolder holder = new ShareHolder();
		View view = View.inflate(context, layoutResId, null);
		holder.sexIcon = (ImageView) view.findViewById(R.id.sex_img);
		holder.nameText = (TextView) view.findViewById(R.id.username_text);
		holder.avatar = (AsyncImageView) view.findViewById(R.id.imageview_head_icon);
		holder.gameIcon = (AsyncImageView) view.findViewById(R.id.imageview_game_head);
		holder.gameName = (TextView) view.findViewById(R.id.textview_game_name);
		holder.gameType = (TextView) view.findViewById(R.id.textview_game_type);
		holder.onlineCount = (TextView) view.findViewById(R.id.textview_game_online_number);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_bg_layout);
		
		fontHelper.scaleText(holder.nameText);
		fontHelper.scaleText(holder.gameName);
		fontHelper.scaleText(holder.gameType);
		fontHelper.scaleText(holder.onlineCount);
		holder.contentLayout.setOnClickListener(this.chatClickListener);
		view.setTag(holder);
		
		return view;
	}

	private void bindRightText(Subscription message, RightTextHolder holder) {
		holder.avatar.setUrl(message.getHeadImg());
		holder.nameText.setText(message.getName());

		// Gender 0 shows the woman icon; every other value shows the man icon.
		if (message.getGender() == 0) {
			holder.sexIcon.setImageResource(R.drawable.woman_icon);
		} else {
			holder.sexIcon.setImageResource(R.drawable.man_icon);
		}
		// The chat text comes from getContent(); emoji codes in it become image spans.
		SpannableString spannableString = EmojiManager.getInstance().parseExpressions(
				this.context, message.getContent());
		holder.contentText.setText(spannableString);
		// The user id is boxed into the tag that UserClickListener reads back as an Integer.
		holder.avatar.setTag(message.getUserId());
		holder.avatar.setOnClickListener(this.userClickListener);
	}
	
	private void bindRightShare(Subscription message, ShareHolder holder) {
		holder.avatar.setUrl(message.getHeadImg());
		holder.nameText.setText(message.getName());
		
		if (message.getGender() == 0) {
			holder.sexIcon.setImageResource(R.drawable.woman_icon);
		} else {
			holder.sexIcon.setImageResource(R.drawable.man_icon);
		}
		GameInfo game = message.getGame();
		
		// Without a game the game fields and tag are blanked, so a recycled row keeps none of an
		// earlier game.
		if (game != null) {
			holder.gameIcon.setUrl(game.getIcon());
			holder.gameName.setText(game.getName());
			// Example: a game with getUsers() of 120 and type "RPG" shows "人气:120人" and "RPG游戏".
			holder.onlineCount.setText("人气:" + game.getUsers() + "人");
			holder.gameType.setText(game.getType() + "游戏");
		} else {
			holder.gameIcon.setUrl(null);
			holder.gameName.setText("");
			holder.onlineCount.setText("");
			holder.gameType.setText("");
		}
		// Set even when game is null, so tapping a bubble without a game passes null to
		// ChatClickListener.
		holder.contentLayout.setTag(game);
		holder.avatar.setTag(message.getUserId());
		holder.avatar.setOnClickListener(this.userClickListener);
	}
	
	private void bindLeftText(Subscription message, LeftTextHolder holder) {
		holder.nameText.setText(message.getName());
		holder.avatar.setUrl(message.getHeadImg());

		if (message.getGender() == 0) {
			holder.sexIcon.setImageResource(R.drawable.woman_icon);
		} else {
			holder.sexIcon.setImageResource(R.drawable.man_icon);
		}
		
		// Sender id 0 gets the dnk_icon_three background and every other id gets dnk_icon_two.
		// Both branches set it, so a recycled row never keeps the previous background.
		if (message.getUserId() == 0) {
			holder.contentLayout.setBackgroundResource(R.drawable.dnk_icon_three);
		} else {
			holder.contentLayout.setBackgroundResource(R.drawable.dnk_icon_two);
		}
		SpannableString spannableString = EmojiManager.getInstance().parseExpressions(
				this.context, message.getContent());
		holder.contentText.setText(spannableString);
		
		// For id 0 the listener is removed instead of the tag being cleared, so a stale user id
		// left by a recycled row is never read.
		if (message.getUserId() != 0) {
			holder.avatar.setTag(message.getUserId());
			holder.avatar.setOnClickListener(this.userClickListener);
		} else {
			holder.avatar.setOnClickListener(null);
		}
	}
	
	private void bindLeftShare(Subscription message, ShareHolder holder) {
		holder.nameText.setText(message.getName());
		holder.avatar.setUrl(message.getHeadImg());

		if (message.getGender() == 0) {
			holder.sexIcon.setImageResource(R.drawable.woman_icon);
		} else {
			holder.sexIcon.setImageResource(R.drawable.man_icon);
		}
		// Padding of 10 dp in pixels. It is set after setBackgroundResource in both branches,
		// because setting a background drawable can replace the view's padding with the drawable's
		// own.
		final int padding = fontHelper.dpToPx(10f);
		
		if (message.getUserId() == 0) {
			holder.contentLayout.setBackgroundResource(R.drawable.dnk_icon_three);
			holder.contentLayout.setPadding(padding, padding, padding, padding);
		} else {
			holder.contentLayout.setBackgroundResource(R.drawable.dnk_icon_two);
			holder.contentLayout.setPadding(padding, padding, padding, padding);
		}
		// As in bindRightShare, blanking the fields when there is no game keeps a recycled row
		// from showing an earlier game.
		GameInfo gameInfo = message.getGame();
		
		if (gameInfo != null) {
			holder.gameIcon.setUrl(gameInfo.getIcon());
			holder.gameName.setText(gameInfo.getName());
			holder.onlineCount.setText("人气:" + gameInfo.getUsers() + "人");
			holder.gameType.setText(gameInfo.getType() + "游戏");
		} else {
			holder.gameIcon.setUrl(null);
			holder.gameName.setText("");
			holder.onlineCount.setText("");
			holder.gameType.setText("");
		}
		holder.contentLayout.setTag(gameInfo);

		if (message.getUserId() != 0) {
			holder.avatar.setTag(message.getUserId());
			holder.avatar.setOnClickListener(this.userClickListener);
		} else {
			holder.avatar.setOnClickListener(null);
		}
	}
	
}
