/*
 * Routes each request under API_PATH to the Endpoint registered for the name after that path. The
 * endpoint runs while holding the Store's lock, so two endpoints never run at once. An unknown
 * name or a null reply gives 404, and a thrown exception gives 500, both with an empty body.
 * Images are read from data/img or, failing that, from the uploads the Store keeps.
 */
package net.lorbetro.h5box.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's back end: the HTTP API that the app calls as baseUrl + apiPath + name,
 * served on 127.0.0.1 and an ephemeral port, in the same JVM as the tests and the start.
 */
public class ApiServer {

	public static final String API_PATH = "/client/v1/";

	/** One endpoint: answers a request with the JSON text of the reply. */
	public interface Endpoint {
		String handle(Request request) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	/** the data every endpoint works on; requests are handled one at a time holding its lock */
	public final Store store;
	/** the chat server MsgServers_j.ss lists (ChatEndpoints) */
	public ChatServer chat;

	private ApiServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	public static ApiServer start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ApiServer server;
		try {
			server = new ApiServer(http, Store.load());
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		server.store.baseUrl = server.baseUrl();
		http.createContext(API_PATH, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(API_PATH.length());
			Endpoint endpoint = server.endpoints.get(name);
			int status = 200;
			String body;
			try {
				Request request = new Request(exchange);
				synchronized (server.store) {
					body = endpoint == null ? null : endpoint.handle(request);
				}
				if (body == null) {
					status = 404;
					body = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = "";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		// images of games, banners and users: data/img/<name>.png
		http.createContext("/img/", exchange -> {
			File file = new File(new File(Store.DATA, "img"), new File(exchange.getRequestURI().getPath()).getName());
			byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath())
					: server.store.uploads.getOrDefault(file.getName().replace(".png", ""), new byte[0]);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		HomeEndpoints.register(server);
		ChatEndpoints.register(server);
		WheelEndpoints.register(server);
		CocosEndpoints.register(server);
		AccountEndpoints.register(server);
		ListEndpoints.register(server);
		GameEndpoints.register(server);
		PlayEndpoints.register(server, http);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		return server;
	}

	/** The base URL for HttpUtil.baseUrl, with its trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void register(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public void stop() {
		chat.stop();
		http.stop(0);
	}
}
