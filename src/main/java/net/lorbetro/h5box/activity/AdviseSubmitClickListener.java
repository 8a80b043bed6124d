/*
 * Handles the back and submit taps on the feedback screen of AdviseActivity. Back closes the
 * activity. Submit checks, in order, that there is feedback text, that the email field is filled,
 * that the email is valid and that the network is up, and shows a toast for the first check that
 * fails. When all checks pass it posts the text, the session token and the email through
 * HttpUtil.postAsync, then shows a loading dialog held on the activity.
 */
package net.lorbetro.h5box.activity;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.EmailValidator;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AdviseSubmitClickListener implements View.OnClickListener {

	final AdviseActivity activity;
	
	AdviseSubmitClickListener(AdviseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			activity.finish();
			break;
		case R.id.textview_forward:
			if (TextUtils.isEmpty(activity.adviseEdit.getText())) {
				activity.showToast("请先填写您的意见");
			} else if (TextUtils.isEmpty(activity.emailEdit.getText())) {
				activity.showToast("请先填写您的邮箱");
			} else if (!EmailValidator.isValid(activity.emailEdit.getText()
					.toString())) {
				activity.showToast("请填写正确的邮箱地址");
			} else if (!HttpUtil.isNetworkConnected(activity)) {
				activity.showToastRes(R.string.http_no_connect);
			} else {
				// 构造参数列表
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				NameValuePair textPair = new BasicNameValuePair("text", activity.adviseEdit
						.getText().toString());
				NameValuePair uvPair = new BasicNameValuePair("uv", UserSession.sessionToken);
				NameValuePair emailPair = new BasicNameValuePair("email", activity.emailEdit
						.getText().toString());
				params.add(textPair);
				params.add(uvPair);
				params.add(emailPair);

				// The reply reaches activity.handler with what REQUEST_SUBMIT and arg 0.
				HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath
						+ "user_comment_j.ss", params, activity.handler, AdviseActivity.REQUEST_SUBMIT,
						0);

				// The dialog is stored on the activity and reused, so it is only created on the
				// first successful submit and shown again on later ones.
				if (activity.loadingDialog == null) {
					activity.loadingDialog = DialogFactory.createDialog(activity,
							"正在提交建议", true, false);
				}
				activity.loadingDialog.show();
			}
			break;
		}
	}
}
