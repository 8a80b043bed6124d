package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The category lists, the game masters (best player of each game) and the game search. */
public class ListEndpoints {

	/** seconds the app may show a cached category list before asking again */
	static final int EFFECTIVE_TIME = 300;
	static final String SCORE_UNIT = "分";

	/** Registers the three lists; the players' best scores come from data/scores.json. */
	public static void register(ApiServer server) throws IOException {
		Store store = server.store;
		try {
			JSONArray scores = new JSONArray(Store.read("scores.json"));
			for (int i = 0; i < scores.length(); i++) {
				JSONObject s = scores.getJSONObject(i);
				store.findUser(s.getString("username")).scores.put(s.getInt("game"), s.getInt("score"));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server.register("games_j.ss", r -> games(store, r).toString());
		server.register("game_winner_j.ss", r -> winners(store, r).toString());
		server.register("search_j.ss", r -> search(store, r).toString());
	}

	/** type 0 (推荐): every game, the hot ones first; else the games of that type, the newest first. */
	static JSONObject games(Store store, Request r) throws Exception {
		int type = r.getInt("type", 0);
		List<Store.Game> list = new ArrayList<>();
		for (Store.Game g : store.games.values()) {
			if (type == 0 || g.type == type) {
				list.add(g);
			}
		}
		list.sort(type == 0 ? Comparator.comparing((Store.Game g) -> !g.hot).thenComparing(g -> -g.users)
				: Comparator.comparing((Store.Game g) -> g.addTime).reversed());
		int size = r.getInt("pagesize", 10), from = (r.getInt("pageindex", 1) - 1) * size;
		// a pull-up names the last game it holds: the page starts after it
		for (int i = 0; i < list.size() && r.get("id") != null; i++) {
			if (list.get(i).id == r.getInt("id", 0)) {
				from = i + 1;
			}
		}
		return Store.reply("ok", "games", store.gamesJson(page(list, from, size)), "count", list.size(),
				"effectiveTime", EFFECTIVE_TIME);
	}

	/** Each game's best player with the score, the best scores first. */
	static JSONObject winners(Store store, Request r) throws Exception {
		if (r.get("pageindex") != null && !r.get("pageindex").matches("\\d+")) {
			return Store.reply("pageindex不是页码");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Store.Game g : store.games.values()) {
			Store.User best = null;
			for (Store.User u : store.users.values()) {
				Integer s = u.scores.get(g.id);
				if (s != null && (best == null || s > best.scores.get(g.id))) {
					best = u;
				}
			}
			if (best != null) {
				JSONObject j = store.gameJson(g);
				j.put("userid", best.id);
				j.put("nickname", best.nickname);
				j.put("headimg", store.img(best.headImg));
				j.put("uscore", best.scores.get(g.id));
				j.put("gradesuffix", SCORE_UNIT);
				rows.add(j);
			}
		}
		rows.sort(Comparator.comparingInt((JSONObject j) -> -j.optInt("uscore")));
		int size = r.getInt("pagesize", 10);
		return Store.reply("ok", "games", new JSONArray(page(rows, (r.getInt("pageindex", 1) - 1) * size, size)),
				"effectiveTime", 0);
	}

	/** Games whose name holds the keyword s; ps a page, page p. */
	static JSONObject search(Store store, Request r) throws Exception {
		String keyword = r.get("s") == null ? "" : r.get("s").trim().toLowerCase();
		List<Store.Game> list = new ArrayList<>();
		for (Store.Game g : store.games.values()) {
			if (!keyword.isEmpty() && g.name.toLowerCase().contains(keyword)) {
				list.add(g);
			}
		}
		int size = r.getInt("ps", 10);
		return Store.reply("ok", "goods", store.gamesJson(page(list, (r.getInt("p", 1) - 1) * size, size)));
	}

	static <T> List<T> page(List<T> list, int from, int size) {
		from = Math.max(0, Math.min(from, list.size()));
		return list.subList(from, Math.min(list.size(), from + size));
	}
}
