/*
 * Opens the game behind a tapped banner image: the view's Integer tag is its pager position, which
 * the adapter maps to a GameInfo, and the activity class is picked from that game's runtime.
 */
package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.GameConfig;

/**
 * 广告图标点击监听器
 */
class BannerClickListener implements View.OnClickListener {
	
	final BannerPagerAdapter bannerAdapter;

	BannerClickListener(BannerPagerAdapter adapter) {
		this.bannerAdapter = adapter;
	}

	@Override
	public void onClick(View v) {
		GameInfo game = (GameInfo) bannerAdapter.getGame(((Integer) v.getTag())
				.intValue());

		Intent intent = new Intent(bannerAdapter.context, GameConfig.getActivityClass(game.getRuntime()));
		intent.putExtra("gameinfo", game);
		bannerAdapter.context.startActivity(intent);
	}
}
