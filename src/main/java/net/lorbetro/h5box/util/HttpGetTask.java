/*
 * Runs one blocking GET on an executor thread and reports the outcome to a Handler. The message
 * always carries the caller's what code. The result code goes into Message.arg1 and the caller's
 * arg1 into Message.arg2. The response body is the message object and is null unless the status
 * was 200.
 */
package net.lorbetro.h5box.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class HttpGetTask implements Runnable {
	private final String url;
	private final Handler handler;
	private final int what;
	private final int arg1;

	HttpGetTask(Handler handler, int what, int arg1, String url) {
		this.url = url;
		this.handler = handler;
		this.what = what;
		this.arg1 = arg1;
	}

	@Override
	public void run() {
		String jsonFormat = null;
		// Starts as resultError, so a thrown exception or any status other than 200 or 408 is
		// reported as an error.
		int arg = HttpUtil.resultError;
		try {
			HttpParams mHttpParams;
			HttpClient mHttpClient;
			HttpResponse res;
			try {
				mHttpClient = new DefaultHttpClient();
				mHttpParams = mHttpClient.getParams();
				HttpConnectionParams.setSoTimeout(mHttpParams, HttpUtil.timeoutMillis);
				HttpConnectionParams.setConnectionTimeout(mHttpParams, HttpUtil.timeoutMillis);

				HttpGet mHttpGet = new HttpGet(url);
				res = mHttpClient.execute(mHttpGet);
				int statusCode = res.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					arg = HttpUtil.resultSuccess;
					HttpEntity mHttpEntity = res.getEntity();
					jsonFormat = EntityUtils.toString(mHttpEntity);
				} else if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
					arg = HttpUtil.resultTimeout;
				}
				mHttpClient.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// This runs in finally, so the handler is told the outcome even when the request
			// threw.
			if (jsonFormat != null) {
				Logger.debug("result", jsonFormat);
			}

			if (handler != null) {
				// The argument order matters: the result code becomes Message.arg1 and the
				// caller's arg1 becomes Message.arg2.
				Message msg = handler.obtainMessage(what, arg, arg1, jsonFormat);
				msg.sendToTarget();
			}
		}
	}
}
