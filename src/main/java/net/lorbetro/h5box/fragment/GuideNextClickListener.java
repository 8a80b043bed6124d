/*
 * Handles the guide's final button by starting MainActivity and finishing the guide's activity, so
 * Back from the main screen does not return to the guide.
 */
package net.lorbetro.h5box.fragment;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.activity.MainActivity;

class GuideNextClickListener implements View.OnClickListener {
	final GuideFragment owner;

	GuideNextClickListener( GuideFragment fragment ) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent( owner.getActivity( ), MainActivity.class );
		owner.startActivity( intent );
		owner.getActivity( ).finish( );
	}

}
