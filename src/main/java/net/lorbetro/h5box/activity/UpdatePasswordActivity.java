/*
 * Changes the user's password. The fields are checked locally, then old and new passwords are
 * posted to userinfo_j.ss with the session token while a modal dialog shows. The shared click
 * listener is built with this activity, and submit reads the three inputs into fields before
 * checking them. onMessage closes the dialog and, if parseLogin returns "ok", returns RESULT_OK
 * and finishes; otherwise it shows the returned text or a network error.
 */
package net.lorbetro.h5box.activity;

import android.app.Activity;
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

public class UpdatePasswordActivity extends BaseActivity {

	private static int MSG_SAVE = 101;
	private TextView backView;
	private TextView forwardView;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText repeatPasswordInput;
	private LoadingDialog loadingDialog;
	private String oldPassword;
	private String newPassword;
	private String repeatPassword;
	/**
	 * One listener instance serves both the back and the save buttons.
	 */
	private View.OnClickListener clickListener = new UpdatePasswordClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		handler = new BaseActivityHandler(this);
		initViews();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		oldPasswordInput = (EditText) findViewById(R.id.edittext_old_password);
		newPasswordInput = (EditText) findViewById(R.id.edittext_new_password);
		repeatPasswordInput = (EditText) findViewById(R.id.edittext_new_password_repeat);
		TextView oldPasswordLabel = (TextView) findViewById(R.id.textview_old_password);
		TextView passwordLabel = (TextView) findViewById(R.id.textview_password);
		TextView repeatPasswordLabel = (TextView) findViewById(R.id.textview_password_repeat);

		helper.scaleText(backView);
		helper.scaleText(forwardView);
		helper.scaleText(titleView);
		helper.scaleText(oldPasswordInput);
		helper.scaleText(newPasswordInput);
		helper.scaleText(repeatPasswordInput);
		helper.scaleText(oldPasswordLabel);
		helper.scaleText(passwordLabel);
		helper.scaleText(repeatPasswordLabel);
		titleView.setText("修改密码");
		forwardView.setText("保存");

		backView.setOnClickListener(clickListener);
		forwardView.setOnClickListener(clickListener);
	}

	/**
	 * Checks run in order, and the first failure shows its toast without sending anything. For
	 * example, a filled old password with a new password of abc and a repeat of abd passes the
	 * three empty checks and stops on the mismatch.
	 */
	final void submit() {
		oldPassword = oldPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();
		repeatPassword = repeatPasswordInput.getText().toString();

		if (TextUtils.isEmpty(oldPassword)) {
			showToast("请输入原密码！");
		} else if (TextUtils.isEmpty(newPassword)) {
			showToast("请输入新的密码");
		} else if (TextUtils.isEmpty(repeatPassword)) {
			showToast("请确认密码");
		} else if (!repeatPassword.equals(newPassword)) {
			// The comparison is exact and untrimmed, so a trailing space makes the two entries
			// differ.
			showToast("两次输入密码不相同");
		} else {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("uv", UserSession.sessionToken));
			pairs.add(new BasicNameValuePair("action", "save"));
			pairs.add(new BasicNameValuePair("oldpwd", oldPassword));
			pairs.add(new BasicNameValuePair("newpwd", newPassword));
			String url = HttpUtil.baseUrl + HttpUtil.apiPath;
			url += "userinfo_j.ss";
			HttpUtil.postAsync(url, pairs, handler, MSG_SAVE, 0);
			if (loadingDialog == null) {
				loadingDialog = DialogFactory.createDialog(this, "保存中", true,
						false);
			}
			loadingDialog.show();
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_SAVE) {
			// Only submit sends MSG_SAVE, and it creates the dialog first, so the dialog is not
			// null here.
			loadingDialog.dismiss();
			// 处理提交后
			if (msg.arg1 == HttpUtil.resultSuccess) {
				ResponseParser rp = new ResponseParser();
				// This reply is read with parseLogin rather than parseMessage; only the string
				// "ok" counts as success.
				String result = rp.parseLogin((String) msg.obj);
				if ("ok".equals(result)) {
					// Unlike the nickname and gender screens, nothing in UserSession is changed on
					// success.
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
}
