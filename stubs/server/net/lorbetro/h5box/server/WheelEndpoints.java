package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The lucky wheel (gifts on its sectors, free spins, gold per spin, turns and their claims), recharge
 * orders (made, never paid: there is no pay provider) and the exchange records of a user. Gifts, the
 * spin's cost, the free spins and the turns made before the server started come from data/wheel.json.
 */
public class WheelEndpoints {

	public static class Gift {
		public int id, amount, type, weight;
		public String name, pos;
	}

	/** One spin: its gift; status 0 to claim, 1 processing, 2 delivered. A guest's turn has no user. */
	public static class Turn {
		public int id, status;
		public Gift gift;
		public Store.User user;
		public String device, addTime, rid;
	}

	public static class Order {
		public int id, money;
		public boolean paid;
		public Store.User user;
		public String addTime;
	}

	public static class Exchange {
		public int id, gold, num;
		public boolean test;
		public Store.Game game;
		public Store.User user;
		public String prop, addTime;
	}

	private static final Map<ApiServer, WheelEndpoints> ALL = new WeakHashMap<>();

	public final Map<Integer, Gift> gifts = new LinkedHashMap<>();
	public final List<Turn> turns = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Exchange> exchanges = new ArrayList<>();
	/** spins made per user id ("u" + id) or guest device ("d" + id) */
	public final Map<String, Integer> spins = new HashMap<>();
	public int cost, freeTurns;
	public String turnImg;
	private final Random random = new Random();
	private final Store store;

	private WheelEndpoints(Store store) throws Exception {
		this.store = store;
		JSONObject data = new JSONObject(Store.read("wheel.json"));
		cost = data.getInt("cost");
		freeTurns = data.getInt("freeturns");
		turnImg = data.getString("turnimg");
		JSONArray arr = data.getJSONArray("gifts");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			Gift g = new Gift();
			g.id = j.getInt("id");
			g.name = j.getString("name");
			g.pos = j.getString("pos");
			g.amount = j.getInt("amount");
			g.type = j.getInt("type");
			g.weight = j.getInt("weight");
			gifts.put(g.id, g);
		}
		arr = data.getJSONArray("turns");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			Turn t = new Turn();
			t.id = turns.size() + 1;
			t.user = store.findUser(j.getString("user"));
			t.gift = gifts.get(j.getInt("gift"));
			t.status = j.getInt("status");
			t.addTime = j.getString("addtime");
			turns.add(t);
		}
	}

	/** The wheel data of a running server. */
	public static WheelEndpoints of(ApiServer server) {
		return ALL.get(server);
	}

	public static void register(ApiServer server) {
		WheelEndpoints w;
		try {
			w = new WheelEndpoints(server.store);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ALL.put(server, w);
		Store store = server.store;
		server.register("turn_info_j.ss", r -> w.info(store.user(r), r.get("deviceid")).toString());
		server.register("turn_top_j.ss", r -> w.winners().toString());
		server.register("turn_j.ss", r -> w.spin(store.user(r), r.get("deviceid")).toString());
		server.register("turn_save_j.ss", r -> w.save(store.user(r), r.getInt("turnid", 0), r.getInt("rtype", 0),
				r.get("rid")).toString());
		server.register("turn_phone_j.ss", r -> w.phones(store.user(r)).toString());
		server.register("turn_history_j.ss", r -> w.history(store.user(r), r.getInt("id", 0), r.getInt("pagesize", 20)).toString());
		server.register("pay_j.ss", r -> w.order(store.user(r), r.getInt("money", 0)).toString());
		server.register("pay_list_j.ss", r -> w.payList(store.user(r), r.getInt("id", 0), r.getInt("pagesize", 10)).toString());
		server.register("exchange_list_j.ss", r -> w.exchangeList(store.user(r), r.getInt("id", 0), r.getInt("pagesize", 10)).toString());
	}

	/** Records an exchange of gold for a game's prop (exchange_j.ss calls this). */
	public static void recordExchange(ApiServer server, Store.User u, Store.Game g, String prop, int num, int gold, boolean test) {
		WheelEndpoints w = of(server);
		Exchange e = new Exchange();
		e.id = w.exchanges.size() + 1;
		e.user = u;
		e.game = g;
		e.prop = prop;
		e.num = num;
		e.gold = gold;
		e.test = test;
		e.addTime = Store.now();
		w.exchanges.add(e);
	}

	private String spinner(Store.User u, String device) {
		return u != null ? "u" + u.id : "d" + device;
	}

	private boolean owns(Turn t, Store.User u, String device) {
		return u != null ? t.user == u || t.user == null && device != null && device.equals(t.device)
				: t.user == null && device != null && device.equals(t.device);
	}

	JSONObject info(Store.User u, String device) throws Exception {
		Turn pending = null;
		for (Turn t : turns) {
			if (t.status == 0 && owns(t, u, device)) {
				pending = t;
			}
		}
		JSONArray arr = new JSONArray();
		for (Gift g : gifts.values()) {
			arr.put(new JSONObject().put("id", g.id).put("pos", g.pos).put("amount", g.amount).put("name", g.name)
					.put("type", g.type).put("addtime", "2015-01-01T00:00:00"));
		}
		int free = Math.max(0, freeTurns - spins.getOrDefault(spinner(u, device), 0));
		return Store.reply("ok", "giftid", pending == null ? 0 : pending.gift.id, "turnid", pending == null ? 0 : pending.id,
				"freeturntimes", free, "turnImg", store.img(turnImg), "gifts", arr);
	}

	JSONObject winners() throws Exception {
		JSONArray win = new JSONArray();
		for (int i = turns.size() - 1; i >= 0 && win.length() < 20; i--) {
			Turn t = turns.get(i);
			win.put("恭喜" + (t.user == null ? "游客" : t.user.nickname) + "抽中" + t.gift.name);
		}
		return Store.reply("ok", "win", win);
	}

	/** A spin: a free one while the user (or guest device) has some, else the cost in gold; the server picks the gift. */
	JSONObject spin(Store.User u, String device) throws Exception {
		String key = spinner(u, device);
		int done = spins.getOrDefault(key, 0);
		if (done >= freeTurns) {
			if (u == null) {
				return Store.reply("请先登录");
			}
			if (u.gold < cost) {
				return Store.reply("金豆不足");
			}
			u.gold -= cost;
		}
		spins.put(key, done + 1);
		int total = 0;
		for (Gift g : gifts.values()) {
			total += g.weight;
		}
		int pick = random.nextInt(total);
		Gift won = null;
		for (Gift g : gifts.values()) {
			won = g;
			pick -= g.weight;
			if (pick < 0) {
				break;
			}
		}
		Turn t = new Turn();
		t.id = turns.size() + 1;
		t.gift = won;
		t.user = u;
		t.device = device;
		t.addTime = Store.now();
		turns.add(t);
		return Store.reply("ok", "gold", u == null ? 0 : u.gold, "giftid", won.id, "turnid", t.id);
	}

	/** Claims a turn's gift: gold (rtype 1) is paid at once, phone credit (2) and cash (3) go to processing. */
	JSONObject save(Store.User u, int turnId, int rtype, String rid) throws Exception {
		if (u == null) {
			return Store.reply("请先登录");
		}
		Turn t = turnId > 0 && turnId <= turns.size() ? turns.get(turnId - 1) : null;
		if (t == null || !(t.user == u || t.user == null)) {
			return Store.reply("抽奖记录不存在");
		}
		if (t.status != 0) {
			return Store.reply("奖品已领取");
		}
		if (rtype != t.gift.type && !(rtype == 1 && t.gift.type != 2 && t.gift.type != 3)) {
			return Store.reply("领奖方式不符");
		}
		if (rtype == 2 && (rid == null || !rid.matches("1\\d{10}")) || rtype == 3 && (rid == null || rid.isEmpty())) {
			return Store.reply("领奖信息不完整");
		}
		t.user = u;
		t.rid = rid;
		if (rtype == 2 || rtype == 3) {
			t.status = 1;
		} else {
			t.status = 2;
			u.gold += t.gift.amount;
		}
		return Store.reply("ok", "gold", u.gold);
	}

	JSONObject phones(Store.User u) throws Exception {
		if (u == null) {
			return Store.reply("请先登录");
		}
		List<String> phones = new ArrayList<>();
		for (Turn t : turns) {
			if (t.user == u && t.gift.type == 2 && t.rid != null && !phones.contains(t.rid)) {
				phones.add(t.rid);
			}
		}
		return Store.reply("ok", "phones", new JSONArray(phones));
	}

	/** The user's turns, newest first, after the turn id given (0: from the newest). */
	JSONObject history(Store.User u, int after, int size) throws Exception {
		if (u == null) {
			return Store.reply("请先登录");
		}
		JSONArray arr = new JSONArray();
		for (int i = turns.size() - 1; i >= 0 && arr.length() < size; i--) {
			Turn t = turns.get(i);
			if (t.user == u && (after == 0 || t.id < after)) {
				arr.put(new JSONObject().put("id", t.id).put("status", t.status).put("giftid", t.gift.id).put("addtime", t.addTime));
			}
		}
		return Store.reply("ok", "turns", arr);
	}

	/** A recharge order of money fen; no pay provider pays it. */
	JSONObject order(Store.User u, int money) throws Exception {
		if (u == null) {
			return Store.reply("请先登录");
		}
		if (money <= 0) {
			return Store.reply("充值金额不正确");
		}
		Order o = new Order();
		o.id = orders.size() + 1;
		o.user = u;
		o.money = money;
		o.addTime = Store.now();
		orders.add(o);
		return Store.reply("ok", "orderid", o.id);
	}

	JSONObject payList(Store.User u, int after, int size) throws Exception {
		if (u == null) {
			return Store.reply("请先登录");
		}
		JSONArray arr = new JSONArray();
		for (int i = orders.size() - 1; i >= 0 && arr.length() < size; i--) {
			Order o = orders.get(i);
			if (o.user == u && (after == 0 || o.id < after)) {
				arr.put(new JSONObject().put("id", o.id).put("money", o.money).put("addtime", o.addTime)
						.put("typename", o.paid ? "充值成功" : "未支付"));
			}
		}
		return Store.reply("ok", "list", arr);
	}

	JSONObject exchangeList(Store.User u, int after, int size) throws Exception {
		if (u == null) {
			return Store.reply("请先登录");
		}
		JSONArray arr = new JSONArray();
		for (int i = exchanges.size() - 1; i >= 0 && arr.length() < size; i--) {
			Exchange e = exchanges.get(i);
			if (e.user == u && (after == 0 || e.id < after)) {
				arr.put(new JSONObject().put("id", e.id).put("gameId", e.game.id).put("gameName", e.game.name)
						.put("gold", e.gold).put("gamePName", e.prop).put("gamePNum", e.num).put("status", e.test ? 2 : 1)
						.put("addtime", e.addTime));
			}
		}
		return Store.reply("ok", "list", arr);
	}
}
