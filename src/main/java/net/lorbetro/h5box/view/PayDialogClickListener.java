/*
 * Routes the dialog's four buttons: plus and minus step the quantity, pay calls submitPayment, and
 * cancel sends message 104.
 */
package net.lorbetro.h5box.view;

import android.view.View;

import net.lorbetro.h5box.R;

class PayDialogClickListener implements View.OnClickListener {
	final PayDialog dialog;

	PayDialogClickListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_minus:
			// From 0 this gives -1, which clampQuantity resets to 0.
			dialog.quantity--;
			dialog.clampQuantity(true);
			break;
		case R.id.button_plus:
			dialog.quantity++;
			dialog.clampQuantity(true);
			break;
		case R.id.button_pay_cancel:
			dialog.handler.obtainMessage(104)
					.sendToTarget();
			break;
		case R.id.button_pay:
			dialog.submitPayment(false);
			break;
		default:
			break;
		}
	}
}
