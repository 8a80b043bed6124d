/*
 * Handles taps on the account screen's recharge button, transaction link and back link. A recharge
 * shows the loading dialog if one exists, maps the checked option to an amount in activity.price
 * and passes it to submitPay. If no option is checked, price keeps whatever value it held before.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.R;

// 个人账户监听器
class AccountClickListener implements View.OnClickListener {
	final AccountActivity activity;

	// 构造函数
	AccountClickListener(AccountActivity activity) {
		this.activity = activity;
	}

	// 重写监听方法
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_recharge: // 充值按钮
			if (activity.loadingDialog != null) {
				activity.loadingDialog.show();
			}
			if (activity.rechargeOption1.isChecked()) {
				activity.price = 1000;
			} else if (activity.rechargeOption2.isChecked()) {
				activity.price = 2000;
			} else if (activity.rechargeOption3.isChecked()) {
				activity.price = 5000;
			} else if (activity.rechargeOption4.isChecked()) {
				activity.price = 10000;
			} else if (activity.rechargeOption5.isChecked()) {
				activity.price = 20000;
			} else if (activity.rechargeOption6.isChecked()) {
				activity.price = 50000;
			}

			// 提交支付
			activity.submitPay(String.valueOf(activity.price), 1);
			break;
		case R.id.textview_forward: // 交易信息
			Intent intent  = new  Intent(activity,TransactionActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.textview_back: // 返回
			activity.finish();
			break;
		}
	}

}
