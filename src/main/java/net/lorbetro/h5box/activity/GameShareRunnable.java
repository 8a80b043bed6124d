/*
 * Holds a share title, text and image so that showShareDialog can be posted as a Runnable. The
 * link is built at run time from the current gameInfo id.
 */
package net.lorbetro.h5box.activity;

class GameShareRunnable implements Runnable {
	final GameActivity owner;
	private final String title;
	private final String content;
	private final String imageUrl;
	
	GameShareRunnable(GameActivity activity, String t, String c, String img){
		owner = activity;
		title = t;
		content = c;
		imageUrl = img;
	}
	
	@Override
	public void run() {
		owner.showShareDialog(title, content, imageUrl, "http://h.gamebox.example/getsomedata/share.ss?gid=" + owner.gameInfo.getId());
	}
}
