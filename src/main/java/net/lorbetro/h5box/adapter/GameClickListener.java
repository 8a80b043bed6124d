/*
 * Starts the game for a tapped list item: the view's Integer tag indexes the adapter's data
 * directly, and the activity class comes from the game's runtime, with the GameInfo passed as the
 * "gameinfo" extra.
 */
package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.GameConfig;

/** 
* 游戏列表项点击监听器
*/
class GameClickListener implements View.OnClickListener {
	
	final HomeGameListAdapter gameAdapter;

	GameClickListener(HomeGameListAdapter adapter) {
		gameAdapter = adapter;
	}

	@Override
	public void onClick(View v) {
		//// 获取用户点击的游戏，启动游戏Activity
		GameInfo game = gameAdapter.data.get(((Integer) v.getTag()).intValue());
		Intent intent = new Intent(gameAdapter.context, GameConfig.getActivityClass(game.getRuntime()));
		intent.putExtra("gameinfo", game);
		gameAdapter.context.startActivity(intent);
	}

}
