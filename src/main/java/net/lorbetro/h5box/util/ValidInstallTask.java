/*
 * Reports a valid install for this device, with an optional action name, to the validation
 * endpoint. The task reads the push token and posts it with the action as a UTF-8 form. When the
 * parsed reply message is "ok", it clears a preference flag. With an action the flag key is
 * ValidityTracker.POST_VALID_INSTALL_KEY + "_" + action; without one it is the bare key.
 * HttpUtil.reportValidInstall runs the task on the shared executor. Exceptions are only printed,
 * and the flag stays unchanged on any failure.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.push.PushManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class ValidInstallTask implements Runnable {
	private final Context context;
	private final String action;

	ValidInstallTask(Context context, String action) {
		this.context = context;
		this.action = action;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		try {
			String deviceid = PushManager.getToken(context);
			// With no push token the report is skipped and no preference is changed.
			if (TextUtils.isEmpty(deviceid)) {
				Logger.debug("result", "postValidInstall:deviceid 空");
			} else {
				List params = new ArrayList();
				params.add(new BasicNameValuePair("deviceid", deviceid));
				// A null action sends no "action" field and selects the bare preference key later.
				if (action != null) {
					params.add(new BasicNameValuePair("action", action));
					Logger.debug("result", "postValidInstall:" + action);
				}

				HttpClient mHttpClient;
				HttpParams mHttpParams;
				HttpResponse res;

				mHttpClient = new DefaultHttpClient();
				mHttpParams = mHttpClient.getParams();
				HttpConnectionParams.setSoTimeout(mHttpParams, HttpUtil.timeoutMillis);
				HttpConnectionParams.setConnectionTimeout(mHttpParams, HttpUtil.timeoutMillis);

				// The endpoint name is used exactly as written; the server path must match it
				// character for character.
				HttpPost mHttpPost = new HttpPost(HttpUtil.baseUrl + HttpUtil.apiPath + "device_vaild_j.ss");

				mHttpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				res = mHttpClient.execute(mHttpPost);

				int statusCode = res.getStatusLine().getStatusCode();
				// Only a 200 reply is parsed; any other status leaves the preference unchanged.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = res.getEntity();
					String result = EntityUtils.toString(mHttpEntity);
					if (result != null) {
						Logger.debug("result", result);
						ResponseParser parser = new ResponseParser();
						String msg = parser.parseMessage(result);
						if ("ok".equals(msg)) {
							PrefsStore prefStore = new PrefsStore(context);
							// The flag is kept per action: for action "share" the key is
							// POST_VALID_INSTALL_KEY + "_share", so clearing one action leaves the
							// others set.
							if(action != null){
								prefStore.putBoolean(ValidityTracker.POST_VALID_INSTALL_KEY + "_" + action, false);
							}else{
								prefStore.putBoolean(ValidityTracker.POST_VALID_INSTALL_KEY, false);
							}
						}
					}
				}
				mHttpClient.getConnectionManager().shutdown();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
