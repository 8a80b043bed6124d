/*
 * Keeps comments and board messages in lists where an item's id is its position plus one, so
 * messages.get(id - 1) finds it. Deleting sets slots to null rather than removing them, which
 * keeps ids and positions aligned. Newest-first pages walk a list from its end and stop once
 * pagesize items have matched.
 */
package net.lorbetro.h5box.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A game's comments and ranks, the game lists (my games, test games, everyone playing) and the
 * users' home pages with their message boards. Seeded from data/detail.json when the server starts.
 */
public class GameEndpoints {

	/** replies sent inline with a board message; the rest come through action=replys */
	static final int INLINE_REPLIES = 3;

	static class Comment {
		int id, gameId, userId;
		float score;
		String content, addTime;
	}

	/** a board message (parent 0) or a reply to one (parent = its msgid) */
	static class Message {
		int id, parent, fromId, toId;
		String message, addTime;
	}

	final Store store;
	final List<Comment> comments = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<Integer> testGames = new ArrayList<>();

	GameEndpoints(Store store) {
		this.store = store;
	}

	public static void register(ApiServer server) throws java.io.IOException {
		GameEndpoints e = new GameEndpoints(server.store);
		try {
			e.load(new JSONObject(Store.read("detail.json")));
		} catch (JSONException x) {
			throw new java.io.IOException(x);
		}
		server.register("game_comment_j.ss", r -> ("add".equals(r.get("action")) ? e.addComment(r) : e.comments(r)).toString());
		server.register("game_top_j.ss", r -> e.ranks(r).toString());
		server.register("mygames_j.ss", r -> e.myGames(r).toString());
		server.register("testgames_j.ss", r -> e.testGames(r).toString());
		server.register("games_play_j.ss", r -> e.playing(r).toString());
		server.register("user_home_j.ss", r -> e.home(r).toString());
		server.register("user_messages_j.ss", r -> e.board(r).toString());
		server.register("user_message_j.ss", r -> e.postOrDelete(r).toString());
	}

	void load(JSONObject data) throws JSONException {
		JSONArray arr = data.getJSONArray("comments");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			comment(j.getInt("gameid"), store.findUser(j.getString("user")).id, (float) j.getDouble("score"),
					j.getString("content"), j.getString("addtime"));
		}
		arr = data.getJSONArray("scores");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			store.findUser(j.getString("user")).scores.put(j.getInt("gameid"), j.getInt("score"));
		}
		arr = data.getJSONArray("testgames");
		for (int i = 0; i < arr.length(); i++) {
			testGames.add(arr.getInt(i));
		}
		arr = data.getJSONArray("messages");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject j = arr.getJSONObject(i);
			// A seeded reply names its parent by its 1-based position among the earlier entries,
			// so a parent must come before its replies in the file.
			Message parent = j.optInt("parent") > 0 ? messages.get(j.getInt("parent") - 1) : null;
			message(parent, store.findUser(j.getString("from")).id, store.findUser(j.getString("to")).id,
					j.getString("message"), j.getString("addtime"));
		}
	}

	Comment comment(int gameId, int userId, float score, String content, String addTime) {
		Comment c = new Comment();
		c.id = comments.size() + 1;
		c.gameId = gameId;
		c.userId = userId;
		c.score = score;
		c.content = content;
		c.addTime = addTime;
		comments.add(c);
		return c;
	}

	Message message(Message parent, int fromId, int toId, String text, String addTime) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.parent = parent == null ? 0 : parent.id;
		m.fromId = fromId;
		m.toId = toId;
		m.message = text;
		m.addTime = addTime;
		messages.add(m);
		return m;
	}

	/** list: the game's comments, the newest first, older than id when given */
	JSONObject comments(Request r) throws JSONException {
		int gameId = r.getInt("gameid", 0), before = r.getInt("id", Integer.MAX_VALUE);
		JSONArray list = new JSONArray();
		for (int i = comments.size() - 1; i >= 0 && list.length() < r.getInt("pagesize", 10); i--) {
			Comment c = comments.get(i);
			if (c.gameId == gameId && c.id < before) {
				Store.User u = store.users.get(c.userId);
				list.put(new JSONObject().put("id", c.id).put("score", c.score).put("content", c.content)
						.put("addtime", c.addTime).put("nickname", u.nickname).put("gender", u.gender)
						.put("userid", u.id).put("headimg", store.img(u.headImg)));
			}
		}
		return Store.reply("ok", "list", list);
	}

	/** add: a logged-in user's comment with at least one star */
	JSONObject addComment(Request r) throws JSONException {
		Store.User u = store.user(r);
		String text = r.get("text");
		float score = r.get("score") == null ? 0 : Float.parseFloat(r.get("score"));
		if (u == null) {
			return Store.reply("请先登录");
		}
		if (!store.games.containsKey(r.getInt("gameid", 0))) {
			return Store.reply("游戏不存在");
		}
		if (text == null || text.trim().isEmpty()) {
			return Store.reply("请先填写评论内容");
		}
		if (score < 1 || score > 5) {
			return Store.reply("最少打一颗星");
		}
		return Store.reply("ok", "id", comment(r.getInt("gameid", 0), u.id, score, text, Store.now()).id);
	}

	/** the players of the game by best score; a logged-in user also gets his own chart and score */
	JSONObject ranks(Request r) throws JSONException {
		int gameId = r.getInt("gameid", 0), size = r.getInt("pagesize", 20);
		List<Store.User> ranked = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			if (u.scores.containsKey(gameId)) {
				ranked.add(u);
			}
		}
		ranked.sort(Comparator.comparingInt((Store.User u) -> u.scores.get(gameId)).reversed());
		JSONArray list = new JSONArray();
		// pageindex is 1-based: with pagesize 20, page 2 starts at index 20.
		int from = (r.getInt("pageindex", 1) - 1) * size;
		for (int i = from; i < ranked.size() && i < from + size; i++) {
			Store.User u = ranked.get(i);
			list.put(new JSONObject().put("nickname", u.nickname).put("headimg", store.img(u.headImg))
					.put("score", u.scores.get(gameId)).put("userid", u.id).put("scoretime", u.lastLoginTime));
		}
		JSONObject reply = Store.reply("ok", "list", list);
		Store.User me = store.user(r);
		if (me != null) {
			// chart is 0 for a user with no score in this game, since indexOf then gives -1.
			reply.put("chart", ranked.indexOf(me) + 1).put("score", me.scores.getOrDefault(gameId, 0));
		}
		return reply;
	}

	/** the games the user played, the last played first, played before lastlogin when given */
	JSONObject myGames(Request r) throws JSONException {
		Store.User u = store.user(r);
		if (u == null) {
			return Store.reply("请先登录");
		}
		long before = r.get("lastlogin") == null ? Long.MAX_VALUE : Long.parseLong(r.get("lastlogin"));
		JSONArray games = new JSONArray();
		List<Integer> ids = new ArrayList<>(u.played.keySet());
		for (int i = ids.size() - 1; i >= 0 && games.length() < r.getInt("pagesize", 10); i--) {
			long time = u.played.get(ids.get(i));
			if (time < before) {
				games.put(store.gameJson(store.games.get(ids.get(i))).put("lastlogin", time));
			}
		}
		return Store.reply("ok", "games", games);
	}

	/** the games in test, for a logged-in user, by id after the given one */
	JSONObject testGames(Request r) throws JSONException {
		if (store.user(r) == null) {
			return Store.reply("请先登录");
		}
		JSONArray games = new JSONArray();
		for (int id : testGames) {
			if (id > r.getInt("id", 0) && games.length() < r.getInt("pagesize", 10)) {
				games.put(store.gameJson(store.games.get(id)));
			}
		}
		return Store.reply("ok", "games", games);
	}

	/** who plays what: one row a user and game, the latest play first, paged by pageindex */
	JSONObject playing(Request r) throws JSONException {
		List<Object[]> rows = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			List<Integer> ids = new ArrayList<>(u.played.keySet());
			for (int i = ids.size() - 1; i >= 0; i--) {
				rows.add(new Object[] {u, store.games.get(ids.get(i)), u.played.get(ids.get(i))});
			}
		}
		rows.sort(Comparator.comparingLong((Object[] row) -> (Long) row[2]).reversed());
		int size = r.getInt("pagesize", 10), from = (r.getInt("pageindex", 1) - 1) * size;
		JSONArray games = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			Store.User u = (Store.User) rows.get(i)[0];
			games.put(store.gameJson((Store.Game) rows.get(i)[1]).put("lastlogin", rows.get(i)[2])
					.put("userid", u.id).put("nickname", u.nickname).put("headimg", store.img(u.headImg)));
		}
		return Store.reply("ok", "games", games);
	}

	/** a user's page: the user, the games he played and the first page of his board */
	JSONObject home(Request r) throws JSONException {
		Store.User u = store.users.get(r.getInt("userid", 0));
		if (u == null) {
			return Store.reply("用户不存在");
		}
		JSONArray games = new JSONArray();
		List<Integer> ids = new ArrayList<>(u.played.keySet());
		for (int i = ids.size() - 1; i >= 0; i--) {
			games.put(store.gameJson(store.games.get(ids.get(i))));
		}
		return Store.reply("ok", "user", store.userJson(u), "mygames", games,
				"messages", topMessages(u.id, Integer.MAX_VALUE, r.getInt("pagesize", 10)));
	}

	/** a page of the board (older than msgid), or with action=replys the replies to tomsgid after msgid */
	JSONObject board(Request r) throws JSONException {
		int size = r.getInt("pagesize", 10);
		if ("replys".equals(r.get("action"))) {
			return Store.reply("ok", "messages", replies(r.getInt("tomsgid", 0), r.getInt("msgid", 0), size));
		}
		int before = r.getInt("msgid", 0);
		return Store.reply("ok", "messages", topMessages(r.getInt("userid", 0), before > 0 ? before : Integer.MAX_VALUE, size));
	}

	JSONArray topMessages(int boardId, int before, int size) throws JSONException {
		JSONArray arr = new JSONArray();
		for (int i = messages.size() - 1; i >= 0 && arr.length() < size; i--) {
			Message m = messages.get(i);
			if (m != null && m.parent == 0 && m.toId == boardId && m.id < before) {
				Store.User from = store.users.get(m.fromId);
				arr.put(messageJson(m).put("message", m.message).put("nickname", from.nickname)
						.put("headimg", store.img(from.headImg)).put("replycount", replyCount(m.id))
						.put("replys", replies(m.id, 0, INLINE_REPLIES)));
			}
		}
		return arr;
	}

	int replyCount(int parent) {
		int n = 0;
		for (Message m : messages) {
			n += m != null && m.parent == parent ? 1 : 0;
		}
		return n;
	}

	/** the replies to the message, the oldest first, after the reply afterId */
	JSONArray replies(int parent, int afterId, int size) throws JSONException {
		JSONArray arr = new JSONArray();
		for (Message m : messages) {
			if (m != null && m.parent == parent && parent > 0 && m.id > afterId && arr.length() < size) {
				arr.put(messageJson(m).put("message", new JSONObject().put("message", m.message)
						.put("fromname", store.users.get(m.fromId).nickname)
						.put("toname", store.users.get(m.toId).nickname).toString()));
			}
		}
		return arr;
	}

	JSONObject messageJson(Message m) throws JSONException {
		return new JSONObject().put("msgid", m.id).put("tomsgid", m.parent).put("fromid", m.fromId)
				.put("toid", m.toId).put("gender", store.users.get(m.fromId).gender).put("addtime", m.addTime);
	}

	/** add (to toid's board), reply (to message msgid) or del (by its sender or the board's owner) */
	JSONObject postOrDelete(Request r) throws JSONException {
		Store.User u = store.user(r);
		if (u == null) {
			return Store.reply("请先登录");
		}
		String action = r.get("action");
		int msgId = r.getInt("msgid", 0);
		Message target = msgId > 0 && msgId <= messages.size() ? messages.get(msgId - 1) : null;
		if ("del".equals(action)) {
			if (target == null) {
				return Store.reply("留言不存在");
			}
			// For a reply, the board owner is the owner of the board that holds its parent;
			// deleting a board message also nulls its replies.
			int boardId = target.parent == 0 ? target.toId : messages.get(target.parent - 1).toId;
			if (u.id != target.fromId && u.id != boardId) {
				return Store.reply("不能删除别人的留言");
			}
			for (int i = 0; i < messages.size(); i++) {
				Message m = messages.get(i);
				if (m != null && (m.id == msgId || m.parent == msgId)) {
					messages.set(i, null);
				}
			}
			return Store.reply("ok", "msgid", msgId);
		}
		String content = r.get("content");
		Store.User to = store.users.get(r.getInt("toid", 0));
		if (content == null || content.trim().isEmpty()) {
			return Store.reply("发言不能为空!");
		}
		// A reply must target a board message, not another reply, so threads stay one level deep.
		if (to == null || ("reply".equals(action) && (target == null || target.parent != 0))) {
			return Store.reply("留言不存在");
		}
		if (!"add".equals(action) && !"reply".equals(action)) {
			return Store.reply("未知操作");
		}
		return Store.reply("ok", "msgid", message("reply".equals(action) ? target : null, u.id, to.id, content, Store.now()).id);
	}
}
