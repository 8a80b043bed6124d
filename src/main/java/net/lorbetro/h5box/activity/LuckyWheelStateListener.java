package net.lorbetro.h5box.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LuckyWheelView;

class LuckyWheelStateListener implements LuckyWheelView.WheelStateListener {

	final LuckyWheelActivity activity;

	LuckyWheelStateListener(LuckyWheelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(LuckyWheelView.WheelState state) {
		activity.spinning = state == LuckyWheelView.WheelState.ROTATION;
		switch (state) {
		// Without network a toast is shown. Without loaded wheel data, the wheel info is requested
		// instead of a spin. Either way the wheel goes back to NORMAL so it takes the next tap.
		case WAIT_RESULT: {
			if (!HttpUtil.isNetworkConnected(activity)) {
				activity.showToastRes(R.string.http_no_connect);
				activity.wheelView.stop();
				break;
			}
			if (activity.dataLoaded) {
				activity.loadingDialog.setMessage("请求数据中");
				activity.loadingDialog.show();
				String baseUrl = HttpUtil.baseUrl + HttpUtil.apiPath
						+ "turn_j.ss";
				// The device id is appended as is. Only the session token is URL-encoded, and uv
				// is left out if encoding throws.
				String url = baseUrl + "?deviceid=" + PushManager.getToken(activity);
				if (UserSession.isLoggedIn()) {
					try {
						url += ("&uv=" + URLEncoder.encode(
								UserSession.sessionToken, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				HttpUtil.getAsync(url, activity.handler,
						LuckyWheelActivity.MSG_INFO, LuckyWheelActivity.MSG_SPIN);
			} else {
				activity.wheelView.stop();
				activity.requestWheelInfo();
			}
			break;
		}
		case ROTATION_END:
			// The award page opens once rotation ends.
			activity.openAwardPage();
			break;
		default:
			break;
		}
	}
}
