/*
 * Opens UserCenterActivity for a clicked more-game avatar. It reads the row position from the
 * avatar's tag, looks up that GameInfo in the adapter's data, and passes its user id under the
 * extra key "userid".
 */
package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.activity.UserCenterActivity;
import net.lorbetro.h5box.model.GameInfo;

class MoreGameUserClickListener implements android.view.View.OnClickListener {
	final GameAdapter adapter;
	
	MoreGameUserClickListener(GameAdapter listAdapter) {
		this.adapter = listAdapter;
	}
	
	@Override
	public void onClick(View view) {
		Integer index = (Integer)view.getTag();
		GameInfo game = adapter.data.get(index);
		
		Intent intent = new Intent(adapter.context, UserCenterActivity.class);
		intent.putExtra("userid", game.getUserId());
		adapter.context.startActivity(intent);
	}

}
