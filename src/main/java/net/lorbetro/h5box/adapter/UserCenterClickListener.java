package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.activity.UserCenterActivity;
import net.lorbetro.h5box.model.GameInfo;

/**
 * Opens the user center for the item whose data index is in the view's tag, passing
 * getUserId() as "userid".
 */
class UserCenterClickListener implements View.OnClickListener {
	final GameMasterAdapter adapter;

	UserCenterClickListener(GameMasterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		GameInfo gameInfo = adapter.data.get(position);
		Intent i = new Intent(adapter.context, UserCenterActivity.class);
		i.putExtra("userid", gameInfo.getUserId());
		adapter.context.startActivity(i);
	}
}
