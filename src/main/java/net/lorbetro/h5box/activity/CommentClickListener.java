/*
 * Handles the comment screen's send and back taps. Send refuses empty input with a toast.
 * Otherwise it posts the game id, action add, session token, comment text and star rating as form
 * fields to game_comment_j.ss through HttpUtil.postAsync, whose result reaches the activity's
 * messageHandler as MSG_SUBMIT, and then shows a progress dialog.
 */
package net.lorbetro.h5box.activity;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 评论的监听器
class CommentClickListener implements View.OnClickListener {
	final CommentActivity activity;

	// 构造函数
	CommentClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_forward: // 发送按钮
			// 判断输入信息是否完整
			if (TextUtils.isEmpty(activity.commentInput.getText())) {
				activity.showToast("请先填写评论内容");
				break;
			}
			// 提交评论
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("gameid",
					String.valueOf(activity.gameId)));
			data.add(new BasicNameValuePair("action", "add"));
			data.add(new BasicNameValuePair("uv", UserSession.sessionToken));
			data.add(new BasicNameValuePair("text", activity.commentInput
					.getText().toString()));
			// getRating returns a float, so the score goes out as text such as "4.5" or "3.0".
			data.add(new BasicNameValuePair("score", String
					.valueOf(activity.gradeBar.getRating())));
			HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath
					+ "game_comment_j.ss", data, activity.messageHandler,
					CommentActivity.MSG_SUBMIT, 0);

			// The dialog is created on the first send only and reused for later ones.
			if (activity.progressDialog == null) {
				activity.progressDialog = DialogFactory.createDialog(activity,
						"正在提交评论", true, false);
			}
			activity.progressDialog.show();
			break;
		case R.id.textview_back: // 返回按钮
			activity.finish();
			break;
		}
	}
}
