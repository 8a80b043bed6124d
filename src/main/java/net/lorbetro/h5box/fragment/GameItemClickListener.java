/*
 * Opens GameDetailActivity for a tapped row of the home game list, passing that row's GameInfo
 * under the "gameinfo" extra.
 */
package net.lorbetro.h5box.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.model.GameInfo;

class GameItemClickListener implements AdapterView.OnItemClickListener {
	final HomeFragment owner;

	GameItemClickListener( HomeFragment fragment ) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The lookup uses position - 1, so the clicked index is shifted down by one; a null item
		// opens nothing.
		GameInfo info = (GameInfo) parent.getItemAtPosition( position - 1 );
		if ( info != null ) {
			Intent intent = new Intent( owner.getActivity( ),
					GameDetailActivity.class );
			intent.putExtra( "gameinfo", info );
			owner.startActivity( intent );
		}
	}
}
