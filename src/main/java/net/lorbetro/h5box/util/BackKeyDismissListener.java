/*
 * Consumes back-key events by returning true, so its dialog ignores back; other keys pass on.
 */
package net.lorbetro.h5box.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
