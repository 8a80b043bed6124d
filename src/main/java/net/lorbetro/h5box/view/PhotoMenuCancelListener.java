package net.lorbetro.h5box.view;

import android.view.View;

class PhotoMenuCancelListener implements View.OnClickListener {
	final PhotoMenu menu;

	PhotoMenuCancelListener(PhotoMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
	}
}
