/*
 * Starts the login flow from the game activity with an empty options bundle under request code
 * GameActivity.REQUEST_LOGIN.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.view.View;

import net.lorbetro.h5box.util.LoginLauncher;

class GameLoginClickListener implements View.OnClickListener {
	final GameActivity owner;
	
	GameLoginClickListener(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		Bundle options = new Bundle();
    	LoginLauncher.startLoginForResult(owner, options, 
				GameActivity.REQUEST_LOGIN);
	}
}
