/*
 * Fades the floating menu button to 30% opacity; the touch and menu code post it two seconds after
 * use.
 */
package net.lorbetro.h5box.activity;

class GameDimRunnable implements Runnable {
	final GameActivity owner;
	
	GameDimRunnable(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void run() {
		owner.menuButton.setAlpha(0.3f);
	}
}
