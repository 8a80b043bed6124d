/*
 * Runs on its own thread. It saves the chosen avatar to a file and uploads it as a multipart post
 * with the session token and a save action. It then reports to MyInfoActivity's handler as
 * MSG_UPLOAD_AVATAR, with resultSuccess and the server reply, or with resultError if any step
 * throws.
 */
package net.lorbetro.h5box.activity;

import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;

class AvatarUploadThread extends Thread {

	final MyInfoActivity activity;
	
	AvatarUploadThread(MyInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Map<String, File> params = new HashMap<String, File>();
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		try {
			String path = activity.savePhoto();
			File file = new File(path);
			params.put("upload", file);

			nameValuePairs.put("uv", UserSession.sessionToken);
			nameValuePairs.put("action", "save");
			String result = HttpUtil.postMultipart(HttpUtil.baseUrl
					+ HttpUtil.apiPath + "userinfo_j.ss", nameValuePairs, params);
			Message msg = activity.handler.obtainMessage(MyInfoActivity.MSG_UPLOAD_AVATAR,
					HttpUtil.resultSuccess, 0, result);
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			activity.handler.obtainMessage(MyInfoActivity.MSG_UPLOAD_AVATAR, HttpUtil.resultError, 0).sendToTarget();
		}

		// The saved file is removed after either outcome. If savePhoto threw, nothing was put in
		// the map, so the lookup returns null and nothing is deleted.
		File toDelete = params.get("upload");
		if (toDelete != null && toDelete.exists()) {
			toDelete.delete();
		}
	}
}
