/*
 * Opens UserCenterActivity for a clicked chat avatar, whose tag ChatAdapter set to the sender's
 * user id, passing it under the extra key "userid".
 */
package net.lorbetro.h5box.adapter;

import android.content.Intent;
import android.view.View;

import net.lorbetro.h5box.activity.UserCenterActivity;

class UserClickListener implements android.view.View.OnClickListener {
	final ChatAdapter adapter;
	
	UserClickListener(ChatAdapter listAdapter) {
		this.adapter = listAdapter;
	}
	
	@Override
	public void onClick(View view) {
		Integer userid = (Integer) view.getTag();
		
		Intent intent = new Intent(adapter.context, UserCenterActivity.class);
		intent.putExtra("userid", userid);
		adapter.context.startActivity(intent);
	}

}
