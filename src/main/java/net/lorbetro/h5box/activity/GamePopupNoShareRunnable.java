package net.lorbetro.h5box.activity;

/**
 * Same as the share variant, but passes 0 for gold and true for the last flag.
 */
class GamePopupNoShareRunnable implements Runnable {
	final GameActivity owner;
	private final String gameName;
	private final String gameIcon;
	private final int width;
	private final int height;
	private final String gameUrl;
	
	GamePopupNoShareRunnable(GameActivity activity, String name, String icon, int aWidth, int aHeight, String url){
		owner = activity;
		gameName = name;
		gameIcon = icon;
		width = aWidth;
		height = aHeight;
		gameUrl = url;
	}
	
	@Override
	public void run() {
		owner.payDialog.setPayInfo(
				owner.gameInfo.getName(), 
				gameName, gameIcon,
				width, 
				height, 
				0,
				gameUrl,
				true);
		owner.payDialog.show();
	}
}
