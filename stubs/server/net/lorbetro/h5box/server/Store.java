package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in back end's data: game types, games, users with their passwords, sessions (uv) and
 * devices, loaded from the files in stubs/server/data/ when the server starts and then kept in
 * memory. ApiServer runs one request at a time holding this store's lock.
 */
public class Store {

	public static final File DATA = new File(System.getProperty("h5box.data", "stubs/server/data"));

	public static class Game {
		public int id, type, runtime, orientation, free, users, gold;
		public float score;
		public boolean hot, featured;
		public String name, icon, adImg, intro, url, addTime, screenshot;
	}

	public static class User {
		public int id, gender, gold, userType;
		public String username, password, nickname, email, headImg, addTime, lastLoginTime;
		/** game id -> time (ms) of the last play, the latest last */
		public final LinkedHashMap<Integer, Long> played = new LinkedHashMap<>();
		/** game id -> best score */
		public final Map<Integer, Integer> scores = new HashMap<>();
		/** bound platforms: QQ / SINA / WEIXIN -> {platform id, platform nickname} */
		public final Map<String, String[]> external = new HashMap<>();
	}

	/** one play of a game; user null for a guest */
	public static class Play {
		public User user;
		public Game game;
		public long time;
	}

	/** what device_reg_j.ss and device_vaild_j.ss recorded for one device id */
	public static class Device {
		public String id, channel;
		public final List<String> validActions = new ArrayList<>();
	}

	/** set by ApiServer: "http://127.0.0.1:PORT/" */
	public String baseUrl = "";
	/** type id -> type name (games.json "types") */
	public final Map<Integer, String> types = new LinkedHashMap<>();
	public final Map<Integer, Game> games = new LinkedHashMap<>();
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, User> sessions = new HashMap<>();
	public final Map<String, Device> devices = new HashMap<>();
	/** feedback (user_comment_j.ss): text, email, userid; mails sent (password reset); uploaded images by name */
	public final List<JSONObject> feedback = new ArrayList<>();
	public final List<String> mails = new ArrayList<>();
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** every play by anyone, the latest last */
	public final List<Play> plays = new ArrayList<>();

	public static Store load() throws IOException, JSONException {
		Store store = new Store();
		JSONObject data = new JSONObject(read("games.json"));
		JSONObject types = data.getJSONObject("types");
		for (java.util.Iterator<String> keys = types.keys(); keys.hasNext();) {
			String key = keys.next();
			store.types.put(Integer.valueOf(key), types.getString(key));
		}
		JSONArray arr = data.getJSONArray("games");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			Game g = new Game();
			g.id = j.getInt("id");
			g.name = j.getString("name");
			g.icon = j.getString("icon");
			g.type = j.getInt("type");
			g.runtime = j.optInt("runtime");
			g.orientation = j.optInt("orientation", 1);
			g.free = j.optInt("free", 1);
			g.gold = j.optInt("gold");
			g.users = j.optInt("users");
			g.score = (float) j.optDouble("score", 5);
			g.hot = j.optBoolean("hot");
			g.featured = j.optBoolean("featured");
			g.adImg = j.optString("adimg");
			g.intro = j.optString("intro");
			g.url = j.optString("url", "game/" + g.id + "/index.html");
			g.addTime = j.getString("addtime");
			g.screenshot = j.optString("screenshot");
			store.games.put(g.id, g);
		}
		arr = new JSONArray(read("users.json"));
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			User u = store.addUser(j.getString("username"), j.getString("password"), j.getString("nickname"));
			u.gender = j.optInt("gender");
			u.userType = j.optInt("usertype");
			u.gold = j.optInt("gold");
			u.headImg = j.optString("headimg");
			u.email = j.optString("email");
			JSONArray played = j.optJSONArray("played");
			for (int k = 0; played != null && k < played.length(); k++) {
				store.play(u, store.games.get(played.getInt(k)));
			}
		}
		return store;
	}

	/** A data file of the server, as text. */
	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** A new account; null when the user name is taken. */
	public User addUser(String username, String password, String nickname) {
		if (findUser(username) != null) {
			return null;
		}
		User u = new User();
		u.id = users.size() + 1;
		u.username = username;
		u.password = password;
		u.nickname = nickname;
		u.addTime = now();
		users.put(u.id, u);
		return u;
	}

	public User findUser(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	/** Starts a session for the user: returns its new uv. */
	public String login(User u) {
		String uv = UUID.randomUUID().toString();
		sessions.put(uv, u);
		u.lastLoginTime = now();
		return uv;
	}

	/** The user of the request's uv, or null when it has none or an unknown one. */
	public User user(Request request) {
		String uv = request.get("uv");
		return uv == null ? null : sessions.get(uv);
	}

	/** Records that the user (null: a guest) played the game. */
	public void play(User u, Game g) {
		Play p = new Play();
		p.user = u;
		p.game = g;
		p.time = System.currentTimeMillis();
		plays.add(p);
		long time = p.time;
		g.users++;
		if (u != null) {
			u.played.remove(g.id);
			u.played.put(g.id, time);
		}
	}

	/** A full URL of the file or path served by this server. */
	public String url(String path) {
		return path.startsWith("http") ? path : baseUrl + path;
	}

	/** URL of an image in data/img/ by its name without ".png"; "" for no name. */
	public String img(String name) {
		return name == null || name.isEmpty() ? "" : baseUrl + "img/" + name + ".png";
	}

	/** A game object as ResponseParser.buildGame reads it. */
	public JSONObject gameJson(Game g) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("id", g.id);
		j.put("name", g.name);
		j.put("icon", img(g.icon));
		j.put("url", g.runtime == 4 ? g.url : url(g.url)); // a Cocos game's url is its CocosPlay game key
		j.put("users", g.users);
		j.put("type", types.get(g.type));
		j.put("score", g.score);
		j.put("adimg", img(g.adImg));
		j.put("orientation", g.orientation);
		j.put("free", g.free);
		j.put("intro", g.intro);
		j.put("addtime", g.addTime);
		j.put("runtime", g.runtime);
		j.put("hot", g.hot);
		if (!g.screenshot.isEmpty()) {
			StringBuilder shots = new StringBuilder();
			for (String s : g.screenshot.split("\\|")) {
				shots.append(shots.length() > 0 ? "|" : "").append(img(s));
			}
			j.put("screenshot", shots.toString());
		}
		return j;
	}

	public JSONArray gamesJson(Iterable<Game> list) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Game g : list) {
			arr.put(gameJson(g));
		}
		return arr;
	}

	/** A user object as ResponseParser.buildUser reads it. */
	public JSONObject userJson(User u) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("id", u.id);
		j.put("username", u.username);
		j.put("openid", "u" + u.id + "g"); // + game id: a player's openid in a game (PlayEndpoints)
		j.put("nickname", u.nickname);
		j.put("headimg", img(u.headImg));
		j.put("gender", u.gender);
		j.put("gold", u.gold);
		j.put("usertype", u.userType);
		j.put("addtime", u.addTime);
		j.put("lastlogintime", u.lastLoginTime);
		for (Map.Entry<String, String[]> e : u.external.entrySet()) {
			j.put(e.getKey().toLowerCase() + "Id", e.getValue()[0]).put(e.getKey().toLowerCase() + "Name", e.getValue()[1]);
		}
		return j;
	}

	/** A reply {"msg": msg, key: value, ...} */
	public static JSONObject reply(String msg, Object... keyValues) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("msg", msg);
		for (int i = 0; i < keyValues.length; i += 2) {
			j.put((String) keyValues[i], keyValues[i + 1]);
		}
		return j;
	}
}
