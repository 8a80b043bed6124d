/*
 * Leaving the intro guide opens the main screen and finishes the guide, so back does not return to
 * it.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;

class GuideEnterClickListener implements View.OnClickListener {
	final GuideActivity owner;
	
	GuideEnterClickListener(GuideActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		//转向主界面
		Intent intent = new Intent(owner, MainActivity.class);
		owner.startActivity(intent);
		owner.finish();
	}
}
