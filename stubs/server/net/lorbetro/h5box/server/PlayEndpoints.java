package net.lorbetro.h5box.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Playing a game: the game pages (GET /game/<id>/index.html, which check the login token the app
 * appends; an Egret game's page starts the Egret runtime through GameEngine), pay in gold
 * (exchange_j.ss spends the user's gold; exchange_test_j.ss spends none; both
 * are listed as the user's exchanges, WheelEndpoints),
 * scores (api_j.ss keeps each player's best, the ranks of game_top_j.ss) and the in-game report
 * (ingame_j.ss records a play).
 */
public class PlayEndpoints {

	/** openid = the user's openid (Store.userJson: "u" + id + "g") + game id, e.g. "u1g12" */
	private static final Pattern OPENID = Pattern.compile("u(\\d+)g(\\d+)");

	final ApiServer server;
	final Store store;

	PlayEndpoints(ApiServer server) {
		this.server = server;
		this.store = server.store;
	}

	public static void register(ApiServer server, HttpServer http) {
		PlayEndpoints e = new PlayEndpoints(server);
		server.register("exchange_j.ss", r -> e.exchange(r, false).toString());
		server.register("exchange_test_j.ss", r -> e.exchange(r, true).toString());
		server.register("api_j.ss", r -> e.score(r).toString());
		server.register("ingame_j.ss", r -> e.inGame(r).toString());
		http.createContext("/game/", exchange -> {
			String html;
			synchronized (server.store) {
				html = e.page(exchange.getRequestURI().getPath(), new Request(exchange));
			}
			byte[] bytes = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(html == null ? 404 : 200, html == null ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	/** Pays for pnum items at pprice each: ceil(pnum * pprice / 10) gold, as the pay dialog shows. */
	JSONObject exchange(Request r, boolean test) throws Exception {
		Store.User u = store.user(r);
		if (u == null) {
			return Store.reply("请先登录");
		}
		long num = r.getInt("pnum", 0), price = r.getInt("pprice", 0);
		if (num <= 0 || price < 0) {
			return Store.reply("数量必须大于0个", "gold", u.gold);
		}
		long cost = (num * price + 9) / 10;
		if (!test && u.gold < cost) {
			return Store.reply("金豆不足", "gold", u.gold);
		}
		if (!test) {
			u.gold -= cost;
		}
		WheelEndpoints.recordExchange(server, u, store.games.get(r.getInt("gameid", 0)), r.get("pname"), (int) num, (int) cost, test);
		return Store.reply("ok", "gold", u.gold);
	}

	/** A score from a game: the player's best one is kept. */
	JSONObject score(Request r) throws Exception {
		Matcher m = OPENID.matcher(String.valueOf(r.get("openid")));
		Store.User u = m.matches() ? store.users.get(Integer.valueOf(m.group(1))) : null;
		int gameId = m.matches() ? Integer.parseInt(m.group(2)) : 0;
		if (u == null || !store.games.containsKey(gameId)) {
			return Store.reply("openid错误");
		}
		int score = r.getInt("score", 0);
		u.scores.merge(gameId, score, Math::max);
		return Store.reply("ok", "score", u.scores.get(gameId));
	}

	/** A game was started by the user of uv, or by a guest. */
	JSONObject inGame(Request r) throws Exception {
		Store.Game g = store.games.get(r.getInt("gameid", 0));
		if (g == null) {
			return Store.reply("游戏不存在");
		}
		store.play(store.user(r), g);
		return Store.reply("ok");
	}

	/** The game's page; a login token is valid when it is hash(openid + "_" + expire_time) and not expired. */
	String page(String path, Request r) {
		Matcher m = Pattern.compile("/game/(\\d+)/index.html").matcher(path);
		Store.Game g = m.matches() ? store.games.get(Integer.valueOf(m.group(1))) : null;
		if (g == null) {
			return null;
		}
		String openid = r.get("openid");
		String state = g.free == 2 ? "请先登录" : "游客";
		if (openid != null) {
			Matcher o = OPENID.matcher(openid);
			Store.User u = o.matches() && o.group(2).equals(m.group(1)) ? store.users.get(Integer.valueOf(o.group(1))) : null;
			String expire = String.valueOf(r.get("expire_time"));
			boolean valid = u != null && expire.matches("\\d{1,12}") && token(openid + "_" + expire).equals(r.get("access_token"))
					&& Long.parseLong(expire) > System.currentTimeMillis() / 1000;
			state = valid ? "已登录：" + u.nickname : "令牌无效";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g.name + "</title></head><body>\n"
				+ "<h1>" + g.name + "</h1><p id=\"state\">" + state + "</p><p id=\"result\"></p>\n"
				+ "<button onclick=\"h5box.pay(1, 15, 3, '宝石', 'g" + g.id + "')\">购买宝石</button>\n"
				+ "<button onclick=\"h5box.testPay(1, 15, 3, '宝石', 'g" + g.id + "')\">测试购买</button>\n"
				+ "<button onclick=\"h5box.score(Math.floor(Math.random() * 1000))\">提交分数</button>\n"
				+ "<button onclick=\"h5box.share('', '', '')\">分享</button> <button onclick=\"h5box.login()\">登录</button>\n"
				+ "<script>function show(t) { document.getElementById('result').innerHTML = t; }\n"
				+ "window.wanGame = { paySuccess: function() { show('支付成功'); }, payFail: function() { show('支付失败'); } };\n"
				+ "h5box.progressTo(100);\n"
				+ (g.runtime == 2 || g.runtime == 3 ? "GameEngine.start(JSON.stringify({'egret.runtime.gameId': '" + g.id + "'}));\n" : "")
				+ "</script>\n</body></html>\n";
	}

	/** The app's login token: Base64 of the MD5 of the UTF-8 text (util.HashUtil). */
	static String token(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
