/*
 * A phone-number form whose check can take two rounds. onCreateView builds the view once, prefills
 * the first entry of the static verifiedPhones list and hides the confirm row. validateAndFill
 * accepts a listed number at once. For any other number it first reveals the confirm row and
 * returns false, and only on a later call compares both fields. The list is static and shared by
 * every instance, so it must be set before the view is first built for the prefill to happen.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.lorbetro.h5box.R;

/**
 * 领取话费：填写充值手机号。A number the server already knows (verifiedPhones, loaded by
 * AwardActivity from turn_phone_j.ss) is taken as it is; any other number must be typed twice.
 */
public class PhoneVerifyFragment extends BaseFragment {

	/**
	 * The user's verified phone numbers, or null while they have not been loaded.
	 */
	public static List<String> verifiedPhones;

	private View rootView;

	private EditText phoneEdit;
	private EditText verifyEdit;
	private View verifyLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is only detached from its old
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_telephone_fare_award,
					container, false);

			TextView phoneLabel = (TextView) rootView.findViewById(R.id.textview_1);
			phoneEdit = (EditText) rootView.findViewById(R.id.edittext_phone);
			verifyLayout = rootView.findViewById(R.id.linearlayout_verify);
			TextView verifyLabel = (TextView) rootView.findViewById(R.id.textview_2);
			verifyEdit = (EditText) rootView.findViewById(R.id.edittext_verify);

			helper.scaleText(phoneLabel);
			helper.scaleText(phoneEdit);
			helper.scaleText(verifyLabel);
			helper.scaleText(verifyEdit);
			phoneLabel.setText("手机号码：");
			verifyLabel.setText("确认号码：");

			// The repeat field is shown only once a number that is not verified is submitted.
			verifyLayout.setVisibility(View.GONE);
			// Prefill happens only on the first build; later changes to verifiedPhones do not
			// refill the field.
			if (verifiedPhones != null && verifiedPhones.size() > 0) {
				phoneEdit.setText(verifiedPhones.get(0));
			}
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Checks the number and, when it is good, puts rtype 2 (phone credit) and rid (the number)
	 * into params.
	 */
	public boolean validateAndFill(HashMap<String, Object> params) {
		// Must run after onCreateView, which assigns the fields used here.
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() == 0) {
			showToast("手机号码不能为空");
			return false;
		}
		// The pattern needs exactly 11 digits starting with 1: "13800000000" passes, while
		// "1380000000" (10 digits) and "+8613800000000" fail.
		if (!phone.matches("1\\d{10}")) {
			showToast("请输入正确的手机号码");
			return false;
		}
		// A null list sends every number through the confirm step.
		if (verifiedPhones == null || !verifiedPhones.contains(phone)) {
			// The first submit of an unlisted number only opens the confirm row, so the user has
			// to fill it in and submit again.
			if (verifyLayout.getVisibility() != View.VISIBLE) {
				verifyLayout.setVisibility(View.VISIBLE);
				showToast("请再次输入手机号码");
				return false;
			}
			// Once shown, the row stays visible, so later unlisted numbers are compared straight
			// away; both sides are trimmed, so surrounding spaces do not matter.
			if (!phone.equals(verifyEdit.getText().toString().trim())) {
				showToast("两次输入的手机号码不一致");
				return false;
			}
		}
		// Any false return above leaves params untouched.
		params.put("rtype", 2);
		params.put("rid", phone);
		return true;
	}
}
