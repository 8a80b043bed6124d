/*
 * Holds one purchase's fields, fixed at construction; only the game name and the gold value are
 * read at the time it runs.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.UserSession;

/**
 * Fills the pay dialog with the user's current gold and the false flag, then shows it.
 */
class GamePayRunnable implements Runnable {
	final GameActivity owner;
	private final String goodsName;
	private final String productId;
	private final int quantity;
	private final int unitPrice;
	private final String extraData;
	
	GamePayRunnable(GameActivity activity, String name, String pid, int qty, int price, String extra){
		owner = activity;
		goodsName = name;
		productId = pid;
		quantity = qty;
		unitPrice = price;
		extraData = extra;
	}
	
	@Override
	public void run() {
		// The first argument is always the running game's name; goodsName is the one passed to the
		// constructor.
		owner.payDialog.setPayInfo(
				owner.gameInfo.getName(), 
				goodsName, productId,
				quantity, 
				unitPrice, 
				UserSession.currentUser.getGold(), 
				extraData,
				false);
		// Gold is read from UserSession when this runs, not when it is built, so the dialog shows
		// the balance at display time; it is filled before show.
		owner.payDialog.show();
	}
}
