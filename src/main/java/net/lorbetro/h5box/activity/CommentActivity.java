/*
 * Lets the user rate a game and write a comment, then returns the posted comment to the caller.
 * Clicks on back and submit go to one CommentClickListener, and rating changes go to
 * CommentRatingListener. The submit reply reaches onMessage through messageHandler with what equal
 * to MSG_SUBMIT. On an ok reply the comment is rebuilt locally from the current user, the input
 * text and the rating, and placed in the result intent.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Date;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.Comment;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;

/** 发表评论界面 */
public class CommentActivity extends BaseActivity
{

	static int MSG_SUBMIT = 100;

	private TextView backView;
	private TextView forwardView;

	TextView gradeHint;
	EditText commentInput;
	RatingBar gradeBar;

	LoadingDialog progressDialog;
	BaseActivityHandler messageHandler;

	int gameId;
	private View.OnClickListener clickListener = new CommentClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		Intent intent = getIntent();
		if (intent != null)
		{
			// A missing extra gives -1; if there is no intent at all gameId stays 0.
			gameId = intent.getIntExtra("gameid", -1);
		}

		messageHandler = new BaseActivityHandler(this);
		initViews();
	}

	private void initViews()
	{
		backView = (TextView) findViewById(R.id.textview_back);
		forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		gradeHint = (TextView) findViewById(R.id.textview_grade_hint);
		commentInput = (EditText) findViewById(R.id.edittext_comment);
		gradeBar = (RatingBar) findViewById(R.id.ratingbar_game_grade);

		helper.scaleText(backView);
		helper.scaleText(forwardView);
		helper.scaleText(titleView);
		helper.scaleText(gradeHint);
		helper.scaleText(commentInput);

		titleView.setText("发表评论");
		forwardView.setText("提交");
		gradeHint.setText("(5.0)非常好玩");

		backView.setOnClickListener(clickListener);
		forwardView.setOnClickListener(clickListener);

		gradeBar.setOnRatingBarChangeListener(new CommentRatingListener(this));
	}

	@Override
	protected void onDestroy()
	{
		// Drops pending replies so onMessage does not run after the activity is gone.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onMessage(Message msg)
	{
		if (msg.what == MSG_SUBMIT)
		{
			// progressDialog must already exist when this reply arrives, or this line throws
			// NullPointerException.
			progressDialog.dismiss();
			if (msg.arg1 == HttpUtil.resultSuccess)
			{
				String result = new ResponseParser().parseMessage((String) msg.obj);
				if ("ok".equals(result))
				{
					Comment comment = new Comment();
					comment.setHeadImg(UserSession.currentUser.getHeadImg());
					comment.setNickname(UserSession.currentUser.getNickname());
					comment.setGender(UserSession.currentUser.getGender());
					comment.setUserId(UserSession.currentUser.getId());
					comment.setContent(commentInput.getText().toString());
					comment.setAddTime(new Date());
					// The rating is truncated, not rounded: 4.5 stars becomes score 4.
					comment.setScore((int) gradeBar.getRating());

					// The launching intent is reused as the result, so its own extras such as
					// gameid go back along with the comment.
					Intent intent = getIntent();
					intent.putExtra("commentinfo", comment);
					setResult(RESULT_OK, intent);
					this.finish();// 返回结果到评论页
				}
				else
				{
					// Any parsed reply text other than "ok" is shown to the user as is.
					showToast(result);
				}
			}
			else if (msg.arg1 == HttpUtil.resultTimeout)
			{
				showToastRes(R.string.http_timeout);
			}
			else
			{
				showToastRes(R.string.http_error);
			}
		}
	}
}
