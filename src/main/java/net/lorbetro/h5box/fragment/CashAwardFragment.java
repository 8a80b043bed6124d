/*
 * A form fragment with one account field. onCreateView inflates and scales the view once. The host
 * then calls validateAndFill to check the trimmed entry and write the reward fields into the
 * params map it passes in. The map is changed only when true is returned, so after a false it is
 * exactly as the caller passed it.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.lorbetro.h5box.R;

/**
 * 领取现金：填写收款的支付宝账号。
 */
public class CashAwardFragment extends BaseFragment {

	private View rootView;

	private EditText accountEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is only detached from its old
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_cash_award,
					container, false);

			TextView accountLabel = (TextView) rootView.findViewById(R.id.textview_1);
			accountEdit = (EditText) rootView.findViewById(R.id.edittext_account);

			// helper was built in BaseFragment.onCreate, which runs before this method.
			helper.scaleText(accountLabel);
			helper.scaleText(accountEdit);
			accountLabel.setText("支付宝账号：");
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Checks the account and, when it is filled in, puts rtype 3 (cash) and rid (the account)
	 * into params.
	 */
	public boolean validateAndFill(HashMap<String, Object> params) {
		// validateAndFill must only be called after onCreateView, since accountEdit is assigned
		// there. Trimming makes an entry of only spaces count as empty.
		String account = accountEdit.getText().toString().trim();
		if (account.length() == 0) {
			showToast("支付宝账号不能为空");
			return false;
		}
		params.put("rtype", 3);
		params.put("rid", account);
		return true;
	}
}
