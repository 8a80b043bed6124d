/*
 * Opens GameDetailActivity for a tapped search result, passing the tapped list item to it as the
 * "gameinfo" extra.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.lorbetro.h5box.model.GameInfo;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
	
	SearchResultActivity activity;
	
	SearchResultItemClickListener(final SearchResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, GameDetailActivity.class);
		// The cast selects the putExtra overload for GameInfo, so every adapter item must be a
		// GameInfo.
		intent.putExtra("gameinfo", (GameInfo)parent.getItemAtPosition(position));
		activity.startActivity(intent);
	}

}
