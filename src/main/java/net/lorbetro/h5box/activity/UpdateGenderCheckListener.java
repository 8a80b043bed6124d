/*
 * Saves the user's gender as soon as the radio selection changes. It posts the session token uv,
 * action save and the new gender to userinfo_j.ss, then shows a loading dialog until the activity
 * handler receives the reply.
 */
package net.lorbetro.h5box.activity;

import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UpdateGenderCheckListener implements RadioGroup.OnCheckedChangeListener {
	
	UpdateGenderActivity activity;
	
	UpdateGenderCheckListener(final UpdateGenderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String url = HttpUtil.baseUrl + HttpUtil.apiPath + "userinfo_j.ss";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
		params.add(new BasicNameValuePair("action", "save"));
		// Any checked id other than radiobutton_male maps to 0, so the value sent is always 1 or
		// 0.
		if (checkedId == R.id.radiobutton_male) {
			// activity.gender is updated before the request is sent, so it holds the new choice
			// whether or not the save succeeds.
			activity.gender = 1;
		} else {
			activity.gender = 0;
		}
		params.add(new BasicNameValuePair("gender", activity.gender + ""));
		// The reply reaches the activity handler with what MSG_SAVE. The loading dialog is built once,
		// then reused.
		HttpUtil.postAsync(url, params, activity.handler, UpdateGenderActivity.MSG_SAVE, 0);
		if (activity.loadingDialog == null) {
			activity.loadingDialog = DialogFactory.createDialog(activity, "正在提交更改", true, false);
		}
		activity.loadingDialog.show();
	}

}
