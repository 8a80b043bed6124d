/*
 * Keeps the hint beside the rating bar in step with the chosen star count and holds the rating at
 * one star or more.
 */
package net.lorbetro.h5box.activity;

import android.widget.RatingBar;

// 评论等级的改变监听器
class CommentRatingListener implements RatingBar.OnRatingBarChangeListener {
	final CommentActivity activity;

	// 构造函数
	CommentRatingListener(CommentActivity activity) {
		this.activity = activity;
	}

	// 重写的监听方法
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Each band excludes its lower bound, so exactly 4.0 falls into the second band and 3.0
		// into the third.
		if (rating > 4) {
			activity.gradeHint.setText("(" + rating + ")非常好玩");
		} else if (rating > 3) {
			activity.gradeHint.setText("(" + rating + ")好玩");
		} else if (rating > 2) {
			activity.gradeHint.setText("(" + rating + ")一般");
		} else if (rating >= 1) {
			activity.gradeHint.setText("(" + rating + ")不好玩");
		} else {
			activity.gradeBar.setRating(1); // 最少打一颗星
		}
	}
}
