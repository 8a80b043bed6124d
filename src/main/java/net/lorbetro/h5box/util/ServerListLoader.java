/*
 * Background task started by ChatManager.fetchServers that downloads the chat server list over
 * HTTP and hands it to ChatClient.handleServers along with the reconnect flag. It always finishes
 * by clearing the manager's fetchingServers flag, which is what lets the next fetchServers call
 * start another loader.
 */
package net.lorbetro.h5box.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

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

import net.lorbetro.h5box.callback.ChatClient;

class ServerListLoader implements Runnable
{
	final ChatManager manager;
	private final boolean reconnect;

	ServerListLoader(ChatManager manager, boolean reconnect)
	{
		this.manager = manager;
		this.reconnect = reconnect;
	}

	@Override
	public void run()
	{
		String servers = null;
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Both the read and the connect timeout come from HttpUtil.timeoutMillis, so a slow
			// server ends in an exception once that time passes.
			HttpConnectionParams.setSoTimeout(httpParams, HttpUtil.timeoutMillis);
			HttpConnectionParams.setConnectionTimeout(httpParams, HttpUtil.timeoutMillis);
			HttpGet get = new HttpGet(HttpUtil.baseUrl + HttpUtil.apiPath + "MsgServers_j.ss");
			HttpResponse response = httpClient.execute(get);
			// Any status other than 200 leaves servers null, the same as a network failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity httpEntity = response.getEntity();
				servers = EntityUtils.toString(httpEntity);
			}

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs in finally so ChatClient hears about every outcome, receiving null on failure.
			ChatClient.getInstance().handleServers(servers, reconnect);
			if (servers != null)
			{
				Logger.debug(ChatClient.TAG, "servers:" + servers);
			}
			else
			{
				Logger.debug(ChatClient.TAG, "servers: null");
			}
			// Cleared last, so no new fetch can start while handleServers is still running on this
			// thread.
			manager.fetchingServers = false;
		}
	}

}
