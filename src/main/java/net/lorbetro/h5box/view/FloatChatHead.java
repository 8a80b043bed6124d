/*
 * Floating chat button laid over an activity, which the user can drag up and down and tap to open
 * ChatActivity. The inflated layout stays invisible until the first measure pass with a nonzero
 * height records the container and head heights and posts HeadLayoutTask. That task's
 * updateTopMargin places the head at a shared earlier position or centred, clamped inside the
 * container, and then shows it. HeadDragListener moves the head and decides whether a touch was a
 * tap, and HeadClickListener then calls openChat. The badge count, badge view and shared position
 * are static, so adoptMargins and bindBadge carry them from one head instance to the next.
 */
package net.lorbetro.h5box.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.ChatActivity;

public class FloatChatHead extends RelativeLayout {

	/**
	 * Badge view of whichever head was last bound; bindBadge sets it, adoptMargins clears it, and
	 * updateBadge does nothing while it is null.
	 */
	private static TextView badgeText;

	public static int chatRequestCode = 30001;

	public RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout rootView;
	private FrameLayout menuLayout;
	private ImageView floatIcon;
	float touchStartY;
	boolean isClick;
	ViewGroup.MarginLayoutParams currentParams;
	int lastTopMargin;
	int headHeight;
	int containerHeight;
	private Activity activity;
	/**
	 * Shared by all heads; setBadgeCount stores values above 99 as 99, and any value of zero or
	 * below hides the badge.
	 */
	private static int badgeCount = 0;
	/**
	 * Params object taken from a head in adoptMargins; updateTopMargin reuses that same object, so
	 * a new head opens where the old one was left.
	 */
	private static ViewGroup.MarginLayoutParams sharedMargins;
	public FloatChatHead(Context context) {
		this(context, null);
	}

	public FloatChatHead(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatChatHead(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The context must be an Activity, since openChat starts ChatActivity for a result through
		// it; any other context fails this cast.
		activity = (Activity)context;
		setupViews(activity);
	}

	public static void adoptMargins(FloatChatHead floatChatHead) {
		badgeText = null;
		if (floatChatHead != null) {
			sharedMargins = floatChatHead.currentParams;
		}
	}

	public static void bindBadge(FloatChatHead floatChatHead) {
		if (floatChatHead != null) {
			badgeText = (TextView)floatChatHead.rootView.findViewById(R.id.chat_num_text);
			updateBadge();
			floatChatHead.updateTopMargin();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 第一次打开的时候，测量屏幕和浮标的大小，然后自动居中。
		if (containerHeight == 0) {
			containerHeight = rootView.getMeasuredHeight();
			headHeight = menuLayout.getMeasuredHeight();
			// The measured height can still be 0 on early passes. Positioning is posted so it runs
			// after this measure pass, not inside it.
			if (containerHeight > 0) {
				post(new HeadLayoutTask(this));
			}
		}
	}

	final synchronized void updateTopMargin() {
		if (containerHeight != 0) {
			currentParams = sharedMargins;
			if (currentParams == null) {
				// 默认位于中间
				currentParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
				// For example, a 1000 px container and a 100 px head give 450.
				currentParams.topMargin = (containerHeight - headHeight) / 2;
			}

			// Keeps the head between edgeMargin and the bottom edge minus its height; with
			// edgeMargin 0, container 1000 and head 100, a stored 950 becomes 900.
			if (currentParams.topMargin < edgeMargin) {
				currentParams.topMargin = edgeMargin;
			} else if (currentParams.topMargin > containerHeight - headHeight
					- edgeMargin) {
				currentParams.topMargin = containerHeight - headHeight
						- edgeMargin;
			}
			menuLayout.setLayoutParams(currentParams);
			menuLayout.requestLayout();
			// 移动之后再显示
			rootView.setVisibility(View.VISIBLE);
		}
	}

	int edgeMargin = 0;

	private void setupViews(Activity activity) {
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.float_head_service, null);
		menuLayout = (FrameLayout) rootView.findViewById(R.id.framelayout_chat_menu);
		floatIcon = (ImageView) rootView.findViewById(R.id.float_id);
		floatIcon.setImageResource(R.drawable.button_right_chat_selector);

		addView(rootView, layoutParams);

		rootView.setVisibility(View.INVISIBLE);

		// The drag listener returns false, so the click listener still receives the tap after
		// ACTION_UP has set or cleared isClick.
		menuLayout.setOnTouchListener(new HeadDragListener(FloatChatHead.this));
		menuLayout.setOnClickListener(new HeadClickListener(this));
	}

	public static void setBadgeCount(int count) {
		badgeCount = count;
		if (badgeCount > 99) {
			badgeCount = 99;
		}
		updateBadge();
	}

	private static void updateBadge() {
		if (badgeText != null) {
			if (badgeCount > 0) {
				badgeText.setVisibility(View.VISIBLE);
				badgeText.setText(badgeCount + "");
			} else {
				badgeText.setVisibility(View.GONE);
			}
		}
	}

	public void openChat() {
		floatIcon.setImageResource(R.drawable.button_right_chat_selector);
		Intent intent = new Intent(activity, ChatActivity.class);
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			intent.putExtra("isLandscape", true);
		}
		activity.startActivityForResult(intent, chatRequestCode);
		// Opening the chat clears the unread badge.
		setBadgeCount(0);
	}
}
