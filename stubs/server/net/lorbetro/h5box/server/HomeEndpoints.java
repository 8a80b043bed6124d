package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The home page, one game's info, and the device reports of the app's start-up. */
public class HomeEndpoints {

	/** seconds the app may show its cached home reply before asking again */
	static final int EFFECTIVE_TIME = 300;
	static final int LIST_SIZE = 10;

	public static void register(ApiServer server) {
		Store store = server.store;
		server.register("index_j.ss", r -> index(store, store.user(r)).toString());
		server.register("game_j.ss", r -> {
			Store.Game g = store.games.get(r.getInt("gid", 0));
			return (g == null ? Store.reply("游戏不存在") : Store.reply("ok", "game", store.gameJson(g))).toString();
		});
		server.register("device_reg_j.ss", r -> {
			device(store, r).channel = r.get("channelid");
			return Store.reply("ok").toString();
		});
		server.register("device_vaild_j.ss", r -> {
			Store.Device d = store.devices.get(r.get("deviceid"));
			if (d == null) {
				return Store.reply("设备未注册").toString();
			}
			String action = r.get("action");
			d.validActions.add(action == null ? "" : action);
			return Store.reply("ok").toString();
		});
	}

	static Store.Device device(Store store, Request r) {
		String id = r.get("deviceid");
		return store.devices.computeIfAbsent(id, k -> {
			Store.Device d = new Store.Device();
			d.id = k;
			return d;
		});
	}

	static JSONObject index(Store store, Store.User user) throws Exception {
		List<Store.Game> all = new ArrayList<>(store.games.values());
		List<Store.Game> ads = new ArrayList<>(), hot = new ArrayList<>();
		Store.Game featured = null;
		for (Store.Game g : all) {
			if (!g.adImg.isEmpty()) {
				ads.add(g);
			}
			if (g.hot) {
				hot.add(g);
			}
			if (g.featured && featured == null) {
				featured = g;
			}
		}
		List<Store.Game> latest = new ArrayList<>(all);
		latest.sort(Comparator.comparing((Store.Game g) -> g.addTime).reversed());
		List<Store.Game> popular = new ArrayList<>(all);
		popular.sort(Comparator.comparingInt((Store.Game g) -> g.users).reversed());
		JSONObject reply = Store.reply("ok",
				"adgames", store.gamesJson(ads),
				"hotgames", store.gamesJson(first(hot)),
				"latestgames", store.gamesJson(first(latest)),
				"populargames", store.gamesJson(first(popular)),
				"playgames", lastPlays(store),
				"mygames", store.gamesJson(user == null ? new ArrayList<>()
						: first(lastPlayed(store, user.played.keySet()))),
				"effectiveTime", EFFECTIVE_TIME);
		if (featured != null) {
			reply.put("adgame", store.gameJson(featured));
		}
		return reply;
	}

	/** the games of the ids, the last played first */
	static List<Store.Game> lastPlayed(Store store, Iterable<Integer> ids) {
		List<Store.Game> list = new ArrayList<>();
		for (Integer id : ids) {
			list.add(store.games.get(id));
		}
		Collections.reverse(list);
		return list;
	}

	/** the games played last by anyone, each with its last player (nickname, headimg, lastlogin) */
	static JSONArray lastPlays(Store store) throws Exception {
		JSONArray arr = new JSONArray();
		List<Integer> seen = new ArrayList<>();
		for (int i = store.plays.size() - 1; i >= 0 && seen.size() < LIST_SIZE; i--) {
			Store.Play p = store.plays.get(i);
			if (!seen.contains(p.game.id)) {
				seen.add(p.game.id);
				JSONObject g = store.gameJson(p.game);
				g.put("userid", p.user == null ? 0 : p.user.id);
				g.put("nickname", p.user == null ? "游客" : p.user.nickname);
				g.put("headimg", p.user == null ? "" : store.img(p.user.headImg));
				g.put("lastlogin", p.time);
				arr.put(g);
			}
		}
		return arr;
	}

	static List<Store.Game> first(List<Store.Game> list) {
		return list.subList(0, Math.min(LIST_SIZE, list.size()));
	}
}
