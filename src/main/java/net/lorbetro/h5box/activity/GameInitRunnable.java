/*
 * Copies the logged-in user's gold to the pay dialog and marks the balance loaded;
 * UserSession.currentUser must be set when this runs.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.UserSession;

class GameInitRunnable implements Runnable {
	final GameActivity owner;
	
	GameInitRunnable(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void run() {
		owner.payDialog.setGoldOwned(UserSession.currentUser.getGold());
		owner.payDialog.setGoldLoaded(true);;
	}
}
