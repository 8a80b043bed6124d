/*
 * Backs a game detail list in which row 0 is a tab header and each later row shows data item
 * position - 1, with its layout chosen by the item's class: GameInfo as the introduction, Comment
 * as a review, Notice as a rank entry, and null as the write-comment button. The RadioGroup in row
 * 0 and the one in the separate pinned headerView share one listener and the checkedId field, so
 * both show the same tab. TabCheckedListener updates checkedId and messages the handler on each
 * tab change. Clicks go to DetailClickListener, and IntroCollapseTask hides the expand arrow for
 * short intros. introText and chartBadge are package fields so those helpers can reach views built
 * here.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Comment;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.model.Notice;
import net.lorbetro.h5box.util.DateUtil;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.PinnedHeaderHost;

public class GameDetailAdapter extends BaseDataAdapter<Object> implements
		PinnedHeaderHost.PinnedHeaderSource {

	/**
	 * View type ids from 0 to 5; getViewTypeCount returns 6, so each of these values must stay
	 * below that.
	 */
	private static final int TYPE_COMMENT_WRITE = 0x3;
	private static final int TYPE_COMMENT = 0x4;
	private static final int TYPE_CHART = 0x5;
	private static final int TYPE_HEADER = 0x0;
	private static final int TYPE_INTRODUCTION = 0x2;
	private static final int TYPE_UNKNOWN = 0x1;
	private View headerView;
	/**
	 * Shared by both tab RadioGroups, so a check in either one updates the same checkedId.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new TabCheckedListener(this);
	private View.OnClickListener clickListener = new DetailClickListener(this);
	/**
	 * The intro TextView of the most recently inflated introduction row; DetailClickListener and
	 * IntroCollapseTask read it.
	 */
	TextView introText;
	private String scoreUnit;// 积分单位
	Handler handler;
	/**
	 * Id of the checked tab RadioButton. It is re-applied to both RadioGroups each time they are
	 * shown, so they stay in step.
	 */
	int checkedId;// 被选中的

	int gameId;// 游戏编号
	/**
	 * Badge from the row-0 view, set in getView. getPinnedHeaderView copies its visibility, and
	 * TabCheckedListener hides it.
	 */
	ImageView chartBadge;

	/**
	 * headerView starts GONE and spans the list's width; it keeps its parent's params, since the
	 * list shows it in place above its rows. A null scoreUnit becomes "" so score text never
	 * shows "null".
	 */
	public GameDetailAdapter(List<Object> data, Context context,
			Handler handler, String scoreUnit, View headerView, int gameId) {
		super(data, context);
		this.handler = handler;
		this.scoreUnit = scoreUnit;
		this.headerView = headerView;
		this.gameId = gameId;
		if (this.scoreUnit == null) {
			this.scoreUnit = "";
		}
		this.checkedId = R.id.radiobutton_game_introduction;
		final RadioButton introductionRadio = (RadioButton) headerView.findViewById(R.id.radiobutton_game_introduction);
		final RadioButton commentRadio = (RadioButton) headerView.findViewById(R.id.radiobutton_game_comment);
		final RadioButton chartRadio = (RadioButton) headerView.findViewById(R.id.radiobutton_game_chart);
		final RadioGroup introductionGroup = (RadioGroup) headerView.findViewById(R.id.radiogroup_game_introduction);

		fontHelper.scaleText(introductionRadio);
		fontHelper.scaleText(commentRadio);
		fontHelper.scaleText(chartRadio);
		introductionGroup.setOnCheckedChangeListener(checkedListener);

		headerView.getLayoutParams().width = AbsListView.LayoutParams.MATCH_PARENT;
		headerView.setVisibility(View.GONE);
	}

	@Override
	public int getCount() {
		// One extra row for the header, so a null or empty list still gives 1 row; for example, 5
		// items give 6 rows.
		int count = 1;
		if (data != null)
			count += data.size();
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_HEADER;

		// Rows are offset by one for the header, so row 3 reads data index 2.
		Object item = data.get(position - 1);
		// A null entry marks where the write-comment button goes.
		if (item == null)
			return TYPE_COMMENT_WRITE;
		if (item instanceof Notice)
			return TYPE_CHART;
		if (item instanceof Comment)
			return TYPE_COMMENT;
		if (item instanceof GameInfo)
			return TYPE_INTRODUCTION;
		return TYPE_UNKNOWN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Row 0 is inflated once and then reused; on reuse only the checked tab is re-applied from
		// the RadioGroup kept in the tag.
		if (position == 0) {// 头部置顶
			if (view == null) {
				view = inflater.inflate(
						R.layout.listview_game_detail_pinned_item, null);
				final RadioButton introductionRadio = (RadioButton) view.findViewById(R.id.radiobutton_game_introduction);
				final RadioButton commentRadio = (RadioButton) view.findViewById(R.id.radiobutton_game_comment);
				final RadioButton chartRadio = (RadioButton) view.findViewById(R.id.radiobutton_game_chart);
				final RadioGroup introductionGroup = (RadioGroup) view.findViewById(R.id.radiogroup_game_introduction);
				chartBadge = (ImageView) view.findViewById(R.id.imageview_notification_chart);
				// The badge shows only for a logged-in user whose stored flag is true. The key
				// joins the user id and gameId, so user 7 and game 12 give user_7_12_chart_new,
				// the same key TabCheckedListener clears.
				if (UserSession.isLoggedIn()) {
					PrefsStore storage = new PrefsStore(context,"68wan_h5box_user");
					String key = "user_" + UserSession.currentUser.getId() + "_" + gameId + "_chart_new";
					boolean isnew = storage.getBoolean(key, false);
					if (isnew) {
						chartBadge.setVisibility(View.VISIBLE);
					} else {
						chartBadge.setVisibility(View.GONE);
					}
				} else {
					chartBadge.setVisibility(View.GONE);
				}
				fontHelper.scaleText(introductionRadio);
				fontHelper.scaleText(commentRadio);
				fontHelper.scaleText(chartRadio);
				introductionGroup.setOnCheckedChangeListener(checkedListener);
				// This check fires checkedListener, but the listener does nothing because
				// checkedId is unchanged.
				introductionGroup.check(checkedId);
				view.setTag(introductionGroup);
			}
			RadioGroup introductionGroup = (RadioGroup) view.getTag();
			introductionGroup.check(checkedId);
		} else {
			switch (getItemViewType(position)) {
			case TYPE_INTRODUCTION: {
				// The introduction row is filled only when inflated; a reused view keeps the
				// screenshots and text it was built with.
				if (view == null) {
					view = inflater.inflate(
							R.layout.listview_game_detail_introduction_item,
							null);
					final ImageView moreIntroductionImage = (ImageView) view.findViewById(R.id.imageview_more_introduction);
					introText = (TextView) view.findViewById(R.id.textview_introduction);
					final LinearLayout screenshotsLayout = (LinearLayout) view.findViewById(R.id.linearlayout_game_screenshots);
					final TextView titleText = (TextView) view.findViewById(R.id.textview_introduction_title);
					final TextView typeText = (TextView) view.findViewById(R.id.textview_game_type);
					final TextView developText = (TextView) view.findViewById(R.id.textview_game_develop);

					fontHelper.scaleText(introText);
					fontHelper.scaleText(titleText);
					fontHelper.scaleText(typeText);
					fontHelper.scaleText(developText);

					GameInfo gameInfo = (GameInfo) data.get(position - 1);
					List<String> list = gameInfo.getScreenshots();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							AsyncImageView imageView = new AsyncImageView(
									context);
							// Two screenshots span the screen with three paddings: one to the left
							// of each and one to the right of the last. At 1080 px with a 45 px
							// padding, width is (1080 - 135) / 2 = 472 and height is 472 * 800 /
							// 480 = 786, a 480:800 ratio.
							int padding = fontHelper.dpToPx(15.0F);
							int width = (fontHelper.getDisplayMetrics().widthPixels - padding * 3) / 2;
							int height = width * 800 / 480;
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									width, height);
							params.leftMargin = padding;
							if (i == list.size() - 1)
								params.rightMargin = padding;
							imageView.setCacheEnabled(true);
							imageView.setDefaultImageResource(R.drawable.ic_game_default_screen);
							imageView.setUrl(list.get(i));
							screenshotsLayout.addView(imageView, params);
						}
					}
					if (TextUtils.isEmpty(gameInfo.getType())) {
						typeText.setText("类型：未知");
					} else {
						typeText.setText("类型：" + gameInfo.getType());
					}
					// An empty developer hides the line, so its fallback text is never seen.
					if (TextUtils.isEmpty(gameInfo.getDeveloper())) {
						developText.setText("开发商：未知");
						developText.setVisibility(View.GONE);
					} else {
						developText.setText("开发商：" + gameInfo.getDeveloper());
						developText.setVisibility(View.VISIBLE);
					}
					introText.setText(gameInfo.getIntro());
					// Deferred with post so the line count can be read once the text has been laid
					// out.
					introText.post(new IntroCollapseTask(this,moreIntroductionImage));
					moreIntroductionImage.setOnClickListener(clickListener);
				}
				break;
			}
			case TYPE_COMMENT_WRITE: {
				if (view == null) {
					view = inflater.inflate(
							R.layout.listview_game_detail_comment_write_item,
							null);
					TextView textView = (TextView) view.findViewById(R.id.textview_write_comment);
					textView.setOnClickListener(clickListener);
					textView.setText("发表评论");
				}
				break;
			}
			// Views are looked up once on inflate and kept in the holder. Every field is rebound
			// on each call because a reused view may show another comment.
			case TYPE_COMMENT: {
				Comment comment;
				CommentViewHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.listview_game_detail_comment_item,null);
					holder = new CommentViewHolder();

					holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingbar_game_grade);// 星级
					holder.nameText = (TextView) view.findViewById(R.id.textview_name);
					holder.timeText = (TextView) view.findViewById(R.id.textview_time);
					holder.contentText = (TextView) view.findViewById(R.id.textview_comment);
					fontHelper.scaleText(holder.nameText);
					fontHelper.scaleText(holder.timeText);
					fontHelper.scaleText(holder.contentText);

					holder.headImage = (AsyncImageView) view.findViewById(R.id.async_imageview_head);
					holder.headImage.setOnClickListener(clickListener);
					view.setTag(holder);
				} else {
					holder = (CommentViewHolder) view.getTag();
				}
				comment = (Comment) data.get(position - 1);
				holder.ratingBar.setRating(comment.getScore());// 设置星级

				holder.contentText.setText(comment.getContent());
				holder.nameText.setText(comment.getNickname());
				holder.headImage.setUrl(comment.getHeadImg());
				// DetailClickListener casts this tag to Integer to open that user's center.
				holder.headImage.setTag(comment.getUserId());// 用户编号
				// A gender of 1 selects man_icon, and any other value selects woman_icon.
				if (comment.getGender() == 1) {
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.man_icon, 0);
				} else {
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.woman_icon, 0);
				}
				holder.timeText.setText(DateUtil.formatRelativeTime(comment.getAddTime(), null));
				break;
			}
			case TYPE_CHART: {
				ChartViewHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.listview_game_detail_chart_item, null);
					holder = new ChartViewHolder();

					holder.rankText = (TextView) view.findViewById(R.id.textview_rank);
					holder.headImage = (AsyncImageView) view.findViewById(R.id.async_imageview_head);
					holder.nameText = (TextView) view.findViewById(R.id.textview_name);
					holder.scoreText = (TextView) view.findViewById(R.id.textview_score);
					fontHelper.scaleText(holder.rankText);
					fontHelper.scaleText(holder.nameText);
					fontHelper.scaleText(holder.scoreText);
					holder.headImage.setOnClickListener(clickListener);
					view.setTag(holder);
				} else {
					holder =  (ChartViewHolder) view.getTag();
				}
				// Logged in, the rank is position - 1, so rows 2 to 4 get the three highlight
				// colours as ranks 1 to 3. Logged out, the rank equals the position, so rows 1 to
				// 3 get them. Any other row is reset to black because views are reused.
				if (UserSession.isLoggedIn()) {
					if (position == 2) {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_yellow_ffb004));
					} else if (position == 3) {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_read_ff7474));
					} else if (position == 4) {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_blue_7ecff9));
					} else {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_black_1b1b1b));
					}
					holder.rankText.setText((position - 1) + ".");
				} else {
					if (position == 1) {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_yellow_ffb004));
					} else if (position == 2) {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_read_ff7474));
					} else if (position == 3) {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_blue_7ecff9));
					} else {
						holder.rankText.setTextColor(context.getResources().getColor(R.color.custom_black_1b1b1b));
					}
					holder.rankText.setText(position + ".");
				}
				Notice chart = (Notice) data.get(position - 1);
				holder.headImage.setUrl(chart.getHeadImg());
				holder.headImage.setTag(chart.getUserId());// 用户编号
				// When logged in, row 1 is highlighted and shows getRank() as its rank, or a
				// blank if that is 0 or less. Other rows are reset to white because views are
				// reused.
				if (UserSession.isLoggedIn() && position == 1) {
					if (chart.getRank() > 0) {
						holder.rankText.setText(chart.getRank() + ".");
					} else {
						holder.rankText.setText("");
					}
					view.setBackgroundColor(context.getResources().getColor(R.color.custom_yellow_fef5e0));
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
				// The constructor turned a null unit into "", so with no unit this shows the score
				// and a trailing space.
				holder.scoreText.setText(chart.getScore() + " " + scoreUnit);
				holder.nameText.setText(chart.getNickname());
				break;
			}
			}
		}

		return view;
	}

	@Override
	public boolean isItemViewPinned(int position) {
		// Only the tab header row stays pinned at the top.
		return position == 0;
	}

	/**
	 * Returns the same headerView for any position, syncing its checked tab and badge with the
	 * row-0 view each time so the pinned copy matches it.
	 */
	@Override
	public View getPinnedHeaderView(int position, View convertView,
			ViewGroup parent) {
		RadioGroup group = (RadioGroup) headerView.findViewById(R.id.radiogroup_game_introduction);
		// This local is the pinned header's own badge; the field this.chartBadge is the one from
		// row 0.
		ImageView chartBadge = (ImageView) headerView.findViewById(R.id.imageview_notification_chart);
		group.check(checkedId);// 选中上次被选中的项
		if(this.chartBadge.getVisibility() == View.VISIBLE) {
			chartBadge.setVisibility(View.VISIBLE);
		} else {
			chartBadge.setVisibility(View.GONE);
		}
		return headerView;
	}

	// 用户排行榜
	private static class ChartViewHolder {
		TextView rankText = null;
		AsyncImageView headImage = null;//头像
		TextView nameText = null;
		TextView scoreText = null;//积分
	}
	
	// 游戏评论
	private static class CommentViewHolder {
		AsyncImageView headImage = null;
		RatingBar ratingBar = null;// 星级
		TextView nameText = null;
		TextView timeText = null;
		TextView contentText = null;
	}
}
