package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.UserSession;

/**
 * Fills the pay dialog with the user's current gold and the false flag, then shows it.
 */
class GamePopupShareRunnable implements Runnable {
	final GameActivity owner;
	private final String gameName;
	private final String gameIcon;
	private final int width;
	private final int height;
	private final String gameUrl;
	
	GamePopupShareRunnable(GameActivity activity, String name, String icon, int aWidth, int aHeight, String url){
		owner = activity;
		gameName = name;
		gameIcon = icon;
		width = aWidth;
		height = aHeight;
		gameUrl = url;
	}
	
	@Override
	public void run() {
		// The first argument is always the running game's name; gameName is the one passed to the
		// constructor.
		owner.payDialog.setPayInfo(
				owner.gameInfo.getName(), 
				gameName, gameIcon,
				width, 
				height, 
				UserSession.currentUser.getGold(), 
				gameUrl,
				false);
		owner.payDialog.show();
	}
}
