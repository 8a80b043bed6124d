/*
 * Opens the tapped game from the my-games list, and ignores a null item. For gameType 3 the game
 * goes straight to the runtime activity that GameConfig picks for it; other types open the detail
 * screen. Either way the GameInfo is passed as the gameinfo extra.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.GameConfig;

class MyGameItemClickListener implements AdapterView.OnItemClickListener {

	final MyGameActivity activity;

	MyGameItemClickListener(MyGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameInfo info = (GameInfo) parent.getItemAtPosition(position);
		if (info != null) {
			Intent retIntent;
			if (activity.gameType == 3) {
				retIntent = new Intent(
						activity,
						GameConfig.getActivityClass(info.getRuntime()));
			} else {
				retIntent = new Intent(activity, GameDetailActivity.class);
			}
			retIntent.putExtra("gameinfo", info);
			activity.startActivity(retIntent);
		}
	}
}
