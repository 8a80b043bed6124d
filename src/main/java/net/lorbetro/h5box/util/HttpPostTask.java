/*
 * Runs one blocking POST of name/value pairs, form-encoded as UTF-8, on an executor thread. It
 * reports the outcome to a Handler the same way the GET task does. Message.what is the caller's
 * code, Message.arg1 is the result code and Message.arg2 is the caller's arg1. The body is the
 * message object and is null unless the reply was 200.
 */
package net.lorbetro.h5box.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class HttpPostTask implements Runnable {
	private final String url;
	private final List params;
	private final Handler handler;
	private final int what;
	private final int arg1;

	HttpPostTask(Handler handler, int what, int arg1, String url, List params) {
		this.url = url;
		this.params = params;
		this.handler = handler;
		this.what = what;
		this.arg1 = arg1;
	}

	@Override
	public void run() {
		String result = null;
		// Defaults to resultError, so an encoding failure, a protocol or I/O exception, or any
		// status other than 200 or 408 reports error.
		int arg = HttpUtil.resultError;
		try {
			HttpResponse res;
			try {
				HttpClient mHttpClient = new DefaultHttpClient();
				HttpParams mHttpParams = mHttpClient.getParams();
				HttpConnectionParams.setSoTimeout(mHttpParams, HttpUtil.timeoutMillis);
				HttpConnectionParams.setConnectionTimeout(mHttpParams, HttpUtil.timeoutMillis);

				HttpPost mHttpPost = new HttpPost(url);
				// The pairs are sent as an application/x-www-form-urlencoded body, so a pair
				// ("q","a b") is sent as q=a+b.
				mHttpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				res = mHttpClient.execute(mHttpPost);
				int code = res.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					arg = HttpUtil.resultSuccess;
					HttpEntity mHttpEntity = res.getEntity();
					result = EntityUtils.toString(mHttpEntity);
				} else if (code == HttpStatus.SC_REQUEST_TIMEOUT) {
					arg = HttpUtil.resultTimeout;
				}
				mHttpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// Runs in finally, so the caller is notified even after an exception, with a null body
			// in that case.
			if (result != null) {
				Logger.debug("result", result);
			}

			if (handler != null) {
				Message msg = handler.obtainMessage(what, arg, arg1, result);
				msg.sendToTarget();
			}
		}
	}

}
