package net.lorbetro.h5box.server;

import org.json.JSONObject;

/**
 * Accounts: log in (by name and password, by QQ / WeChat / Sina, daily auto-login), register, set an
 * account for a guest, bind and unbind a platform, find the password, edit the profile (nickname,
 * gender, password, avatar upload), the gold balance and feedback. A registration that carries a guest's lucky
 * wheel turn (turnid, rtype, rid) claims that turn's award for the new account.
 */
public class AccountEndpoints {

	public static void register(ApiServer server) {
		Store store = server.store;
		server.register("user_j.ss", r -> user(server, r).toString());
		server.register("findpassword_j.ss", r -> {
			Store.User u = store.findUser(r.get("username"));
			if (u == null) {
				return Store.reply("用户不存在").toString();
			}
			if (u.email == null || u.email.isEmpty()) {
				return Store.reply("该账号没有填写邮箱，无法找回密码").toString();
			}
			store.mails.add(u.email + " 密码重置: " + store.baseUrl + "resetpassword?user=" + u.id + "&code=" + java.util.UUID.randomUUID());
			return Store.reply("ok", "username", u.username, "email", u.email).toString();
		});
		server.register("userinfo_j.ss", r -> userInfo(store, r).toString());
		server.register("userinfo_gold_j.ss", r -> {
			Store.User u = store.user(r);
			return (u == null ? Store.reply("请先登录") : Store.reply("ok", "gold", u.gold)).toString();
		});
		server.register("user_comment_j.ss", r -> {
			Store.User u = store.user(r);
			store.feedback.add(new JSONObject().put("text", r.get("text")).put("email", r.get("email")).put("userid", u == null ? 0 : u.id));
			return Store.reply("ok").toString();
		});
	}

	/** A reply that (re)starts the session: parseLogin reads uv and user. */
	private static JSONObject session(Store store, Store.User u, String uv) throws Exception {
		return Store.reply("ok", "uv", uv == null ? store.login(u) : uv, "user", store.userJson(u));
	}

	private static JSONObject user(ApiServer server, Request r) throws Exception {
		Store store = server.store;
		String action = String.valueOf(r.get("action"));
		String uv = r.get("uv");
		Store.User me = store.user(r);
		String name = r.get("username");
		switch (action) {
		case "login":
			Store.User u = store.findUser(name);
			if (u == null || u.username.isEmpty()) {
				return Store.reply("用户不存在");
			}
			return u.password.equals(r.get("password")) ? session(store, u, null) : Store.reply("密码错误");
		case "reg":
			u = store.addUser(name, r.get("password"), name);
			if (u == null) {
				return Store.reply("用户名已存在");
			}
			u.email = r.get("email");
			if (r.getInt("turnid", 0) > 0) {
				WheelEndpoints.of(server).save(u, r.getInt("turnid", 0), r.getInt("rtype", 0), r.get("rid"));
			}
			return session(store, u, null);
		case "setmainid":
			if (me == null) {
				return Store.reply("请先登录");
			}
			if (!me.username.isEmpty()) {
				return Store.reply("已经设置过账号");
			}
			if (store.findUser(name) != null) {
				return Store.reply("用户名已存在");
			}
			me.username = name;
			me.password = r.get("password");
			me.email = r.get("email");
			return session(store, me, uv);
		case "external":
			String type = r.get("type"), id = r.get("id");
			Store.User owner = null;
			for (Store.User each : store.users.values()) {
				String[] bound = each.external.get(type);
				if (bound != null && bound[0].equals(id)) {
					owner = each;
				}
			}
			if (uv == null || uv.isEmpty()) { // log in with the platform: its first login makes the account
				if (owner == null) {
					owner = new Store.User();
					owner.id = store.users.size() + 1;
					owner.username = owner.password = "";
					owner.nickname = r.get("name");
					owner.addTime = Store.now();
					store.users.put(owner.id, owner);
					owner.gender = r.getInt("gender", 0);
					owner.external.put(type, new String[] { id, r.get("name") });
				}
				return session(store, owner, null);
			}
			if (me == null) {
				return Store.reply("请先登录");
			}
			if (owner != null && owner != me) {
				return Store.reply("该账号已绑定其他用户");
			}
			me.external.put(type, new String[] { id, r.get("name") });
			return session(store, me, uv);
		case "unexternal":
			if (me == null) {
				return Store.reply("请先登录");
			}
			// an account without a name must keep one platform to log in with
			if (me.username.isEmpty() && me.external.size() <= 1) {
				return Store.reply("setusername");
			}
			me.external.remove(r.get("type"));
			return session(store, me, uv);
		case "autologin":
			if (uv == null) { // a device that is not logged in
				HomeEndpoints.device(store, r).channel = r.get("channelid");
				return Store.reply("ok");
			}
			if (me == null) {
				return Store.reply("登录已过期，请重新登录");
			}
			me.lastLoginTime = Store.now();
			return session(store, me, uv);
		default:
			return Store.reply("未知操作");
		}
	}

	private static JSONObject userInfo(Store store, Request r) throws Exception {
		Store.User me = store.user(r);
		if (me == null) {
			return Store.reply("请先登录");
		}
		byte[] upload = r.files.get("upload");
		if (upload != null) {
			String image = "avatar_" + me.id + "_" + System.currentTimeMillis();
			store.uploads.put(image, upload);
			me.headImg = image;
			return Store.reply("ok", "headimg", store.img(image));
		}
		if (r.get("oldpwd") != null) {
			if (!me.password.equals(r.get("oldpwd"))) {
				return Store.reply("原密码错误");
			}
			me.password = r.get("newpwd");
			return session(store, me, r.get("uv"));
		}
		if (r.get("nickname") != null) {
			me.nickname = r.get("nickname");
		}
		if (r.get("gender") != null) {
			me.gender = r.getInt("gender", me.gender);
		}
		return Store.reply("ok");
	}
}
