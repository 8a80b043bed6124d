/*
 * Click handler for the password-recovery screen; only the back view reacts, by finishing the
 * owning activity.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

import net.lorbetro.h5box.R;

class FindPasswordBackClickListener implements View.OnClickListener {
	final FindPasswordActivity owner;
	
	FindPasswordBackClickListener(FindPasswordActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		//返回
		case R.id.textview_back:
			owner.finish();
			break;
		}
	}
}
