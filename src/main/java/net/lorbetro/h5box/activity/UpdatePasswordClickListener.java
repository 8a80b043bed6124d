/*
 * Routes taps on the update-password screen: forward calls submit, back closes the screen, and any
 * other id is ignored.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

import net.lorbetro.h5box.R;

class UpdatePasswordClickListener implements View.OnClickListener {
	
	UpdatePasswordActivity activity;
	
	UpdatePasswordClickListener(final UpdatePasswordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textview_forward:
				activity.submit();
				break;
			case R.id.textview_back:
				activity.finish();
				break;
		}
	}

}
