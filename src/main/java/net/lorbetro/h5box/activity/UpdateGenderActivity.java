/*
 * Lets the user choose a gender with two radio buttons, starting from the logged-in user's value.
 * The gender field is an index into genderButtons, with 0 for female and 1 for male. gender and
 * loadingDialog are package-visible for the check listener created in initViews. onMessage handles
 * the save reply: on "ok" it writes gender into the session user, marks the session for saving,
 * returns RESULT_OK and finishes.
 */
package net.lorbetro.h5box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;

public class UpdateGenderActivity extends BaseActivity {

	/** 当前选中的性别 */
	int gender;

	static final int MSG_SAVE = 100;
	/**
	 * Slot 0 holds the female button and slot 1 the male button, so a gender value indexes the
	 * array directly.
	 */
	private RadioButton[] genderButtons = new RadioButton[2];
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_gender);
		this.handler = new BaseActivityHandler(this);
		if (UserSession.isLoggedIn()) {
			// When no one is logged in, gender stays 0, so female is preselected.
			gender = UserSession.currentUser.getGender();
		}
		initViews();
	}

	private void initViews() {
		TextView backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		RadioGroup genderGroup = (RadioGroup) findViewById(R.id.radiogroup_gender);
		genderButtons[1] = (RadioButton) findViewById(R.id.radiobutton_male);
		genderButtons[0] = (RadioButton) findViewById(R.id.radiobutton_female);

		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(genderButtons[0]);
		helper.scaleText(genderButtons[1]);
		forwardView.setVisibility(View.GONE);

		// 点亮性别
		selectGender(gender);

		backView.setOnClickListener(new UpdateGenderBackListener(this));
		genderGroup.setOnCheckedChangeListener(new UpdateGenderCheckListener(
				this));
	}

	private void selectGender(int gender) {
		// Any other value leaves both buttons unchecked instead of indexing past the array.
		if (gender == 0 || gender == 1) {
			genderButtons[gender].setChecked(true);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_SAVE) {
			// The dialog may not exist yet, hence the null check before dismissing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// 处理提交后
			if (msg.arg1 == HttpUtil.resultSuccess) {
				ResponseParser rp = new ResponseParser();
				String result = rp.parseMessage((String) msg.obj);
				if ("ok".equals(result)) {
					// Stores whatever gender holds when the reply arrives, not the value at the
					// time of the request.
					UserSession.currentUser.setGender(gender);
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
}
