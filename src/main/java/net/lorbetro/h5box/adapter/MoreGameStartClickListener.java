/*
 * Starts the game behind a clicked enter button. The button's tag is the row position, which
 * indexes the adapter's data, and the GameInfo goes under the extra key "gameinfo".
 */
package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.GameConfig;

class MoreGameStartClickListener implements android.view.View.OnClickListener {
	final GameAdapter adapter;
	
	MoreGameStartClickListener(GameAdapter listAdapter) {
		this.adapter = listAdapter;
	}
	
	@Override
	public void onClick(View view) {
		Integer index = (Integer)view.getTag();
		GameInfo game = adapter.data.get(index);
		
		// The target activity is chosen by GameConfig from getRuntime().
		Intent intent = new Intent(adapter.context, GameConfig.getActivityClass(game.getRuntime()));
		intent.putExtra("gameinfo", game);
		adapter.context.startActivity(intent);
	}

}
