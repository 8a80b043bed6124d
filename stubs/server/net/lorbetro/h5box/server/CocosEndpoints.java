/*
 * Only action=test lists games; icon and download paths become this server's URLs.
 */
package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONObject;


/** The Cocos test games (CocosPlay game keys), listed by games_cocos_j.ss?action=test from data/cocos_games.json. */
public class CocosEndpoints {

	public static void register(ApiServer server) {
		Store store = server.store;
		server.register("games_cocos_j.ss", r -> {
			if (!"test".equals(r.get("action"))) {
				return Store.reply("参数错误").toString();
			}
			JSONArray games = new JSONArray(Store.read("cocos_games.json"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < games.length(); i++) {
				JSONObject g = new JSONObject(games.getJSONObject(i).toString());
				g.put("icon_link", store.img((String) g.remove("icon")));
				g.put("download_url", store.url(g.getString("download_url")));
				list.put(g);
			}
			return Store.reply("ok", "games", list).toString();
		});
	}
}
