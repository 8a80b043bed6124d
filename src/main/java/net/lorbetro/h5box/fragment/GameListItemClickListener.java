package net.lorbetro.h5box.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.model.GameInfo;

class GameListItemClickListener implements AdapterView.OnItemClickListener {
	final GameListFragment owner;

	GameListItemClickListener(GameListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is taken through the list itself, whose adapter also counts the header row:
		// the "共N款游戏" header has no game and opens nothing.
		GameInfo game = (GameInfo) parent.getItemAtPosition(position);
		if (game == null)
			return;
		Intent intent = new Intent(owner.getActivity(),	GameDetailActivity.class);
		intent.putExtra("gameinfo", game);
		owner.startActivity(intent);
	}
};
