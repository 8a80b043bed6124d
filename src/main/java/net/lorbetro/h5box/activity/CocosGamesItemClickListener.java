/*
 * Item click listener for CocosGamesActivity's list. onItemClick has an empty body, so tapping a
 * row does nothing here.
 */
package net.lorbetro.h5box.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class CocosGamesItemClickListener implements OnItemClickListener {
	
	final CocosGamesActivity activity;

	CocosGamesItemClickListener(CocosGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
