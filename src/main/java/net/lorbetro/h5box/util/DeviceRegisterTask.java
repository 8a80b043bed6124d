/*
 * Registers the device with the backend once a push token is available. The task reads the token
 * and posts it with the channel id as a UTF-8 form to the registration endpoint. When the parsed
 * reply message is "ok", it clears the "post_install" preference. HttpUtil.reportInstall schedules
 * it on the shared executor. Encoding, protocol and I/O exceptions are only printed, so any
 * failure leaves the preference unchanged.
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

class DeviceRegisterTask implements Runnable {
	private final Context context;

	DeviceRegisterTask(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		try {
			// With no push token there is nothing to register, so no request is made and the
			// preference stays as it was.
			String deviceid = PushManager.getToken(context);
			if (TextUtils.isEmpty(deviceid)) {
				Logger.debug("result", "postInstall:deviceid 空");
			} else {
				Logger.debug("result", "postInstall");
				List params = new ArrayList();
				params.add(new BasicNameValuePair("deviceid", deviceid));
				// Concatenating with "" sends the channel id as text, whatever its type.
				params.add(new BasicNameValuePair("channelid", "" + AppAccessor.channelId));
				
				HttpParams mHttpParams;
				HttpClient mHttpClient;
				HttpResponse res;
				
				mHttpClient = new DefaultHttpClient();
				mHttpParams = mHttpClient.getParams();
				// The read and connect timeouts both use HttpUtil.timeoutMillis, 10000 ms unless
				// changed elsewhere.
				HttpConnectionParams.setSoTimeout(mHttpParams, HttpUtil.timeoutMillis);
				HttpConnectionParams.setConnectionTimeout(mHttpParams, HttpUtil.timeoutMillis);
				
				// The endpoint URL is the shared base URL, then the API path, then the endpoint
				// name.
				HttpPost mHttpPost = new HttpPost(HttpUtil.baseUrl + HttpUtil.apiPath + "device_reg_j.ss");
				
				mHttpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				res = mHttpClient.execute(mHttpPost);
				
				int statusCode = res.getStatusLine().getStatusCode();
				// Only a 200 reply body is read; any other status ends the task without touching
				// the preference.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = res.getEntity();
					String result = EntityUtils.toString(mHttpEntity);
					if(result != null){
						Logger.debug("result", result);
						ResponseParser parser = new ResponseParser();
						String msg = parser.parseMessage(result);
						// The flag is cleared only when the parser yields exactly "ok"; a null or
						// different message leaves it set.
						if("ok".equals(msg)){
							PrefsStore prefStore = new PrefsStore(context);
							prefStore.putBoolean("post_install", false);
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
