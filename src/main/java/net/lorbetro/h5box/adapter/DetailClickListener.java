/*
 * Handles clicks from GameDetailAdapter rows by the clicked view's id. The intro arrow expands the
 * intro text, an avatar opens the user center for the user id in its tag, and the write-comment
 * text asks the adapter's handler to start a comment.
 */
package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.activity.UserCenterActivity;

class DetailClickListener implements View.OnClickListener {
final GameDetailAdapter adapter;

DetailClickListener(GameDetailAdapter adapter) {
	this.adapter = adapter;
}

@Override
public void onClick(View view) {
	switch (view.getId()) {
		case R.id.imageview_more_introduction: {// 更多介绍
			// introText is set only once an introduction row has been built, so this skips
			// expansion before then.
			if (adapter.introText != null) {
				adapter.introText.setMaxLines(100);
				adapter.introText
						.setPadding(0, 0, 0, adapter.fontHelper.dpToPx(10.0F));
				view.setVisibility(View.GONE);// 隐藏该箭头
			}
			break;
		}
		case R.id.async_imageview_head: {// 头像
			Integer userId = (Integer) view.getTag();
			if (userId != null) {
				Intent i = new Intent(adapter.context, UserCenterActivity.class);
				i.putExtra("userid", userId);
				adapter.context.startActivity(i);
			}
			break;
		}
		case R.id.textview_write_comment:{ // 发表评论
			adapter.handler.obtainMessage(GameDetailActivity.MSG_WRITE_COMMENT).sendToTarget();
			break;
		}
	}
}
}
