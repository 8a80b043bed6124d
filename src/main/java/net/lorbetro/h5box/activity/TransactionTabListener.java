package net.lorbetro.h5box.activity;

import android.widget.RadioGroup;

import net.lorbetro.h5box.R;

class TransactionTabListener implements RadioGroup.OnCheckedChangeListener {
	
	TransactionActivity activity;
	
	TransactionTabListener(final TransactionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Recharge sets currentType TYPE_PAY and exchange sets TYPE_EXCHANGE. A tab fetches only while its list
		// is null, otherwise it reuses that list; updateLoadMode runs on every change.
		switch (checkedId) {
			case R.id.radiobutton_transaction_recharge:
				activity.currentType = TransactionActivity.TYPE_PAY;
				if (activity.payRecords == null) {
					activity.loadData();
				} else {
					activity.adapter.setData(activity.payRecords);
				}
				break;
			case R.id.radiobutton_transaction_exchange:
				activity.currentType = TransactionActivity.TYPE_EXCHANGE;
				if (activity.exchangeRecords == null) {
					activity.loadData();
				} else {
					activity.adapter.setData(activity.exchangeRecords);
				}
				break;
		}
		activity.updateLoadMode();
	}

}
