/*
 * Keeps a purchase's fields from construction and, when run, fills the activity's pay dialog with
 * them and shows it.
 */
package net.lorbetro.h5box.activity;

/**
 * Same as GamePayRunnable, but passes 0 for gold and true for the last flag.
 */
class GameTestPayRunnable implements Runnable {
	final GameActivity owner;
	private final String goodsName;
	private final String productId;
	private final int quantity;
	private final int unitPrice;
	private final String extraData;
	
	GameTestPayRunnable(GameActivity activity, String name, String pid, int qty, int price, String extra){
		owner = activity;
		goodsName = name;
		productId = pid;
		quantity = qty;
		unitPrice = price;
		extraData = extra;
	}
	
	@Override
	public void run() {
		// Unlike GamePayRunnable, this never reads UserSession, so it does not depend on a current
		// user being set.
		owner.payDialog.setPayInfo(
				owner.gameInfo.getName(), 
				goodsName, productId,
				quantity, 
				unitPrice, 
				0,
				extraData,
				true);
		owner.payDialog.show();
	}
}
