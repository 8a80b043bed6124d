/*
 * Holds shared network settings and entry points for the app's HTTP calls. getAsync, postAsync and
 * the two install reports wrap work in Runnable tasks and hand them to MyApplication.executor, so
 * they return at once. The tasks read timeoutMillis, the result codes and the base URL from the
 * static fields here. postMultipart instead blocks the calling thread and lets exceptions reach
 * the caller. The connectivity checks ask the system ConnectivityManager whether any network is
 * connected.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import net.lorbetro.h5box.MyApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

	/**
	 * The request tasks use this value, in milliseconds, for both the connect timeout and the
	 * socket read timeout.
	 */
	public static int timeoutMillis = 10000;
	public static int pageSize = 10;
	public static int commentPageSize = 10;
	public static int rankPageSize = 20;

	public static int transactionPageSize = 10;
	public static int awardRecordPageSize = 20;
	public static int maxConnections = 10;
	public static int replyPageSize = 10;

	/**
	 * These are the tasks' own outcome codes, put in Message.arg1. resultTimeout is 400 but is set
	 * only for an HTTP 408 reply.
	 */
	public static int resultSuccess = 200;
	public static int resultError = 300;
	public static int resultTimeout = 400;

	/**
	 * The install tasks build endpoint URLs as baseUrl + apiPath + endpoint name, so each part
	 * must end where the next begins.
	 */
	public static String baseUrl = "http://api.portal.example/";
	public static String apiPath = "client/v1/";
	
	/**
	 * A null url is not logged but is still handed to the task.
	 */
	public static void getAsync(String url, Handler handler, int what, int arg1) {
		if (url != null) {
			Logger.debug("result", "url:" + url);
		}
		MyApplication.executor.execute(new HttpGetTask(handler, what, arg1, url));
	}

	public static void postAsync(String url, List<NameValuePair> params, Handler handler, int what, int arg1) {
		if (url != null) {
			Logger.debug("result", "url:" + url);
		}
		MyApplication.executor.execute(new HttpPostTask(handler, what, arg1, url, params));
	}

	/**
	 * Sends the given fields and files as a multipart POST and returns the response body.
	 */
	public static String postMultipart(String url, Map<String, String> params, Map<String, File> fileMap) throws Exception {
		// Runs on the calling thread, so it must not be called from the main thread.
		HttpPost httpPost = new HttpPost(url);

		HttpClient httpClient = new DefaultHttpClient();
		StringBuffer resultBuffer = new StringBuffer();

		MultipartEntity entity = new MultipartEntity();

		if (params != null && !params.isEmpty()) {

			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Values that are null, empty or whitespace only are left out; for example
				// {"a":"1","b":" "} sends only part "a".
				if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
			}
		}
		if (fileMap != null) {
			// File parts are added without filtering, keyed by map key.
			for (String key : fileMap.keySet()) {
				entity.addPart(key, new FileBody(fileMap.get(key)));
			}
		}

		httpPost.setEntity(entity);

		HttpResponse resp = httpClient.execute(httpPost);
		int statusCode = resp.getStatusLine().getStatusCode();

		// A non-200 status, or a 200 with no entity, returns an empty string rather than throwing.
		if (statusCode == HttpStatus.SC_OK) {

			HttpEntity respEntity = resp.getEntity();

			if (respEntity != null) {
				// 转换为字节输入流
				InputStream is = respEntity.getContent();
				// No charset is given, so the reply is decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String result = null;
				// readLine strips line breaks, so a body "a\nb" comes back as "ab".
				while ((result = br.readLine()) != null) {
					resultBuffer.append(result);
				}
			}
		}
		// Abort and shutdown run only when no exception was thrown above.
		httpPost.abort();
		httpClient.getConnectionManager().shutdown();
		return resultBuffer.toString();
	}

	
	/**
	 * Returns true if any network the system reports is in the CONNECTED state; returns false if
	 * there is no ConnectivityManager or no network list.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isOnline() {
		Context appContext = MyApplication.getAppContext();
		// Returns false, meaning offline, when the application context is not available.
		if(appContext == null){
			return false;
		}
		return HttpUtil.isNetworkConnected(appContext);
	}

	public static void reportInstall(Context context) {
		MyApplication.executor.execute(new DeviceRegisterTask(context));
	}
	
	public static void reportValidInstall(Context context, String action) {
		MyApplication.executor.execute(new ValidInstallTask(context, action));
	}
}
