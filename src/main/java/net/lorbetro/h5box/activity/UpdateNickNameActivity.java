/*
 * Edits the user's nickname and saves it with a POST to userinfo_j.ss. The back button finishes
 * the activity. The save button checks the input, posts it with the session token and shows a
 * modal dialog. onMessage handles the reply: on "ok" it copies the submitted nickname into the
 * session user, marks the session for saving, returns RESULT_OK and finishes. Any other parsed
 * message is shown as a toast.
 */
package net.lorbetro.h5box.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateNickNameActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText nicknameInput;
	/**
	 * Static, so it is shared by all instances; it keeps the submitted text until onMessage copies
	 * it into the session user.
	 */
	private static String nickname;
	private LoadingDialog loadingDialog;
	private Context context;
	public static final int MSG_SAVE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		context = this;
		handler = new BaseActivityHandler(this);
		initViews();
	}

	private void initViews() {
		nicknameInput = (EditText) findViewById(R.id.edittext_nickname);
		TextView backView = (TextView) findViewById(R.id.textview_back);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);

		helper.scaleText(nicknameInput);
		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(forwardView);
		// Reads currentUser without a null check, so a logged-in user is required.
		nicknameInput.setText(UserSession.currentUser.getNickname());
		titleView.setText("昵称");
		forwardView.setText("保存");

		backView.setOnClickListener(this);
		forwardView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			finish();
			break;
		case R.id.textview_forward:
			nickname = nicknameInput.getText().toString();
			// isEmpty rejects only null or zero-length text, so a nickname of spaces is sent.
			if (TextUtils.isEmpty(nickname)) {
				showToast("昵称不能为空!");
			} else {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("uv",
						UserSession.sessionToken));
				pairs.add(new BasicNameValuePair("action", "save"));
				pairs.add(new BasicNameValuePair("nickname", nickname));
				String url = HttpUtil.baseUrl + HttpUtil.apiPath;
				url += "userinfo_j.ss";
				HttpUtil.postAsync(url, pairs, handler, MSG_SAVE, 0);
				if (loadingDialog == null) {
					loadingDialog = DialogFactory.createDialog(context, "正在提交更改",
							true, false);
				}
				loadingDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_SAVE) {
			// Only the save path sends MSG_SAVE, and it creates the dialog, so the dialog is not
			// null here.
			loadingDialog.dismiss();
			// 处理提交后
			if (msg.arg1 == HttpUtil.resultSuccess) {
				ResponseParser rp = new ResponseParser();
				String result = rp.parseMessage((String) msg.obj);
				// parseMessage yields "ok" on success; any other text is the server's message and
				// is shown to the user.
				if ("ok".equals(result)) {
					UserSession.currentUser.setNickname(nickname);
					UserSession.pendingSave = true;
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					showToast(result);
				}
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
