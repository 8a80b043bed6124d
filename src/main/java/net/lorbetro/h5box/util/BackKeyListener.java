/*
 * Returns true for back-key events, consuming them so its dialog stays open; other keys pass on.
 */
package net.lorbetro.h5box.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
