/*
 * Starts the chat stub and lists its loopback ports through MsgServers_j.ss.
 */
package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Starts the chat server and lists it: MsgServers_j.ss gives its addresses and the app's idle and reconnect times. */
public class ChatEndpoints {

	public static void register(ApiServer server) throws java.io.IOException {
		ChatServer chat;
		try {
			chat = ChatServer.start(server.store);
		} catch (InterruptedException e) {
			throw new java.io.IOException(e);
		}
		server.chat = chat;
		server.register("MsgServers_j.ss", r -> {
			JSONArray list = new JSONArray();
			for (int port : chat.ports()) {
				list.put(new JSONObject().put("host", "127.0.0.1").put("port", port));
			}
			return new JSONObject().put("readIdleTime", chat.readIdleTime).put("reconnectTime1", chat.reconnectTime1)
					.put("reconnectTime2", chat.reconnectTime2).put("msgservers", list).toString();
		});
	}
}
