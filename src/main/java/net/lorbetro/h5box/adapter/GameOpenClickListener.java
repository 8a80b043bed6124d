package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.GameConfig;

/**
 * Opens the activity GameConfig picks for the item's getRuntime(), passing the whole GameInfo as
 * "gameinfo".
 */
class GameOpenClickListener implements View.OnClickListener {
	final GameMasterAdapter adapter;

	GameOpenClickListener(GameMasterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		GameInfo game = adapter.data.get(position);
		Intent i = new Intent(adapter.context, GameConfig.getActivityClass(game
				.getRuntime()));
		i.putExtra("gameinfo", game);
		adapter.context.startActivity(i);
	}
}
