/*
 * Closes the avatar popup on any tap, then acts on the button tapped. The album button opens the
 * system image picker for a result with request code 1, and the camera button asks MyInfoActivity
 * to take a photo.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import net.lorbetro.h5box.R;

class MyInfoPhotoClickListener implements View.OnClickListener {

	final MyInfoActivity activity;
	
	MyInfoPhotoClickListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.avatarPopup.dismiss();
		switch (v.getId()) {
		case R.id.btn_photo_album:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, 1);
			break;
		case R.id.btn_take_photo:
			activity.takePhoto();
			break;
		}
	}
}
