/*
 * Turns the server's JSON reply strings into model objects and caller-supplied lists. As side
 * effects, it updates the shared UserSession and the verified-phone list. Public parse methods
 * take the raw body, append to lists the caller owns, and report status as a boolean, an int time
 * or the reply's msg. Private build methods map one JSON object to one model and pass null
 * through. Null content means no response, and a JSONException means failure, with items added
 * before the failure left in place. The class has no fields, so one instance can be reused freely.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorbetro.h5box.fragment.PhoneVerifyFragment;
import net.lorbetro.h5box.model.BaseItem;
import net.lorbetro.h5box.model.Comment;
import net.lorbetro.h5box.model.Event;
import net.lorbetro.h5box.model.Feedable;
import net.lorbetro.h5box.model.Feedback;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.model.Notice;
import net.lorbetro.h5box.model.Reply;
import net.lorbetro.h5box.model.Statistic;
import net.lorbetro.h5box.model.Subscription;
import net.lorbetro.h5box.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * Returns -1 for null or malformed content, otherwise effectiveTime (0 if absent). Games added
	 * before a parse failure stay in the caller's list.
	 */
	public int parseGames(List<GameInfo> games, String content) {
		int time = -1;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				// getJSONArray throws when "games" is missing or is not an array, so that case
				// lands in the catch and returns -1.
				JSONArray arr = json.getJSONArray("games");
				for (int i = 0; i < arr.length(); i++) {
					games.add(buildGame(arr.getJSONObject(i)));
				}
				// An empty games array still reaches this line, so 0 means success without an
				// effectiveTime, not failure.
				return json.optInt("effectiveTime", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * Returns -1 only for null content. A body that is not JSON returns 0, because count is reset
	 * before parsing.
	 */
	public int parseCount(String content) {
		int count = -1;
		if (content != null) {
			count = 0;
			try {
				JSONObject json = new JSONObject(content);
				// An absent or non-numeric "count" yields 0, the same as a real zero count.
				return json.optInt("count", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * True whenever msg is "ok", even for an empty list. Non-object entries become null elements,
	 * since optJSONObject yields null and buildComment passes it through.
	 */
	public boolean parseComments(List<Object> objects, String content) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				// Any msg other than ok, including an absent one, returns false without touching
				// the list.
				if ("ok".equals(json.optString("msg"))) {
					// A missing "list" throws into the catch, so the method returns false even
					// though msg was ok.
					JSONArray arr = json.getJSONArray("list");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							objects.add(buildComment(arr.optJSONObject(i)));
						}
					} 
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 * Reads "goods" through the game builder, so each good comes back as a GameInfo. There is no
	 * msg check, so any parseable body holding a goods array returns true, even an empty one. A
	 * missing key or a non-object entry returns false, and earlier items stay in the list.
	 */
	public boolean parseGoods(List<GameInfo> games, String content) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				JSONArray arr = json.getJSONArray("goods");
				for (int i = 0; i < arr.length(); i++) {
					games.add(buildGame(arr.getJSONObject(i)));
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Unlike parseComments, a non-object entry throws here, so the result is false while earlier
	 * records stay in the list.
	 */
	public boolean parseMoneyRecords(List<Feedable> list, String content) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					JSONArray arr = json.getJSONArray("list");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							list.add(buildMoneyRecord(arr.getJSONObject(i)));
						}
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Same flow as parseMoneyRecords, but each entry becomes an Event through buildGameRecord. A
	 * non-object entry throws, which returns false and leaves earlier records in the list.
	 */
	public boolean parseGameRecords(List<Feedable> list, String content) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					JSONArray arr = json.getJSONArray("list");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							list.add(buildGameRecord(arr.getJSONObject(i)));
						}
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Fills objects with Notice rows. The optional current-user row comes first, then one row per
	 * list entry, with a non-object entry added as null by buildRank.
	 */
	public boolean parseRanks(List<Object> objects, String content,
			boolean removeCurrent) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					// The current user's own entry goes first, ahead of the ranked list, when
					// removeCurrent is false. Its rank defaults to -1 when "chart" is absent.
					if (UserSession.isLoggedIn() && !removeCurrent) {
						Notice n = new Notice();
						n.setNickname(UserSession.currentUser.getNickname());
						n.setRank(json.optInt("chart", -1));
						n.setUserId(UserSession.currentUser.getId());
						n.setHeadImg(UserSession.currentUser.getHeadImg());
						// Score defaults to 0 when the reply has none.
						n.setScore(json.optInt("score", 0));
						objects.add(n);
					}
					// If "list" is missing, the method returns false, but the current user's row
					// added above stays in objects.
					JSONArray arr = json.getJSONArray("list");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							objects.add(buildRank(arr.optJSONObject(i)));
						}
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Arrays are read in this order: adgames, adgame, hotgames, latestgames, populargames,
	 * playgames, mygames. A missing array key throws, so the lists after it stay empty and -1 is
	 * returned, while earlier lists keep their items.
	 */
	public int parseHomeGames(List<GameInfo> hotgames,
			List<GameInfo> latestgames, List<GameInfo> populargames,
			List<GameInfo> mygames, List<GameInfo> adgames,
			List<GameInfo> playgames, List<GameInfo> adgame, String content) {
		int time = -1;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				// adgames is read with getJSONArray, so it must be present for any later list to
				// be filled.
				JSONArray arr = json.getJSONArray("adgames");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						adgames.add(buildGame(arr.getJSONObject(i)));
					}
				}
				
				// Only this single game is optional; an absent "adgame" leaves the list untouched.
				JSONObject jGame = json.optJSONObject("adgame");
				if (jGame != null) {
					adgame.add(buildGame(jGame));
				}

				arr = json.getJSONArray("hotgames");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						hotgames.add(buildGame(arr.getJSONObject(i)));
					}
				}
				arr = json.getJSONArray("latestgames");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						latestgames.add(buildGame(arr.getJSONObject(i)));
					}
				}
				arr = json.getJSONArray("populargames");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						populargames.add(buildGame(arr.getJSONObject(i)));
					}
				}
				arr = json.getJSONArray("playgames");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						playgames.add(buildGame(arr.getJSONObject(i)));
					}
				}
				arr = json.getJSONArray("mygames");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						mygames.add(buildGame(arr.getJSONObject(i)));
					}
				}
				// Reached only when all six arrays were present; effectiveTime defaults to 0.
				return json.optInt("effectiveTime", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * Every slot of the user array is filled, each with its own UserProfile built from the same
	 * JSON. A missing "user" object leaves the array as the caller passed it.
	 */
	public boolean parseUserGames(UserProfile[] user, List<GameInfo> games,
			List<Reply> messages, String content) {
		boolean isok = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					JSONObject u = json.optJSONObject("user");
					if (u != null) {
						// Each slot gets a separate object with equal contents, so an array of
						// length 2 holds two distinct UserProfiles; a zero-length array gets
						// nothing.
						for (int i = 0; i < user.length; i++) {
							user[i] = buildUser(u);
						}
					}
					// A missing mygames or messages array throws after the user slots were filled,
					// so the array may be updated while false is returned.
					JSONArray arr = json.getJSONArray("mygames");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							games.add(buildGame(arr.getJSONObject(i)));
						}
					}
					arr = json.getJSONArray("messages");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							// buildMessage reads the nested "replys" of each message, so entries
							// here carry their replies.
							messages.add(buildMessage(arr.getJSONObject(i)));
						}
					}
					isok = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isok;
	}

	/**
	 * Returns the raw msg, or "" when the field is absent. The session is started only on "ok".
	 */
	public String parseLogin(String content) {
		// Null content and malformed JSON both return null; a parseable body returns its msg even
		// when that is not ok.
		String msg = null;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				msg = json.optString("msg");
				if ("ok".equals(msg)) {
					// buildUser returns null when "user" is absent, and UserSession.login then
					// receives a null user; "uv" becomes "" when absent.
					UserSession.login(json.optString("uv"),
							buildUser(json.optJSONObject("user")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * Null content gives null and unparseable content gives a fixed error text, so callers can
	 * tell no response from a bad one.
	 */
	public String parseMessage(String content) {
		String msg = null;
		try {
			if (content == null) {
				return null;
			}
			JSONObject json = new JSONObject(content);
			msg = json.optString("msg");
		} catch (JSONException e) {
			msg = "数据错误";
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Gold is written for any parseable reply regardless of msg, and becomes 0 when the field is
	 * absent.
	 */
	public String parse(String content, Context context) {
		String msg = null;
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			msg = json.optString("msg");
			if (UserSession.isLoggedIn())
				UserSession.currentUser.setGold(json.optInt("gold"));
		} catch (JSONException e) {
			// Malformed JSON returns the fixed error text and leaves the current user's gold
			// unchanged.
			msg = "数据错误";
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * The caller's array needs at least two slots: index 0 gets giftid and index 1 gets turnid,
	 * each -1 when absent. Gold is also set to -1 when the field is missing.
	 */
	public String parseGift(String content, int[] lotteryTimes) {
		String msg = null;
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			msg = json.optString("msg");
			// Non-ok replies return msg without touching lotteryTimes or gold, so callers must
			// check msg before reading the array.
			if ("ok".equals(msg)) {
				if (UserSession.isLoggedIn()) {
					UserSession.currentUser.setGold(json.optInt("gold", -1));
				}
				lotteryTimes[0] = json.optInt("giftid", -1);
				lotteryTimes[1] = json.optInt("turnid", -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This error text differs from the one parse, parseMessage and parseGoldResult use.
			msg = "数据异常";
		}
		return msg;
	}

	/**
	 * Returns "" rather than null for malformed or non-ok replies. Each name is followed by four
	 * spaces, so ["a","b"] gives "a    b    ".
	 */
	public String parseWinners(String content) {
		if (content == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject json = new JSONObject(content);
			if ("ok".equals(json.optString("msg"))) {
				JSONArray win = json.optJSONArray("win");
				if (win != null) {
					for (int i = 0; i < win.length(); i++) {
						// Each element is appended in its text form, so a numeric name such as 12
						// appears as "12".
						sb.append(win.optString(i));
						sb.append("    ");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Keys -3, -2 and -1 hold Integers and key 0 holds a String. Every other key holds a BaseItem,
	 * so a gift whose id falls in -3..0 overwrites turn data.
	 */
	public String parseTurnInfo(String content, SparseArray<Object> info) {
		String msg = null;
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			msg = json.optString("msg");
			if ("ok".equals(msg)) {
				// keys -3..0 hold the turn data, gifts are stored under their own ids
				info.put(-3, json.optInt("giftid", 0));
				info.put(-2, json.optInt("turnid", 0));
				// optInt without a default gives 0 free turns when the field is absent.
				info.put(-1, json.optInt("freeturntimes"));
				info.put(0, json.optString("turnImg"));
				// A missing gifts array throws after keys -3..0 were written, so info keeps the
				// turn data while msg becomes the error text.
				JSONArray gifts = json.getJSONArray("gifts");
				if (gifts != null) {
					for (int i = 0; i < gifts.length(); i++) {
						BaseItem gift = buildGiftItem(gifts.optJSONObject(i));
						// A later gift with the same id replaces an earlier one, so info holds at
						// most one gift per id.
						info.put(gift.getId(), gift);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "数据异常";
		}
		return msg;
	}

	/**
	 * Gold is only updated when the reply carries a value of 0 or more, so a missing field leaves
	 * the stored amount unchanged.
	 */
	public String parseGoldResult(String content) {
		String msg = null;
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			int gold = json.optInt("gold", -1);
			if (gold > -1 && UserSession.isLoggedIn()) {
				UserSession.currentUser.setGold(gold);
			}
			msg = json.optString("msg");
		} catch (JSONException e) {
			msg = "数据错误";
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * On an ok msg, appends one Statistic per turn, with non-object entries added as null. A
	 * missing "turns" array returns the error text with stats untouched, and a non-ok msg is
	 * returned as is.
	 */
	public String parseTurns(String content, List<Statistic> stats) {
		String msg = null;
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			msg = json.optString("msg");
			if ("ok".equals(msg)) {
				JSONArray list = json.getJSONArray("turns");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						stats.add(buildTurn(list.optJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "数据异常";
		}
		return msg;
	}
	
	/**
	 * The shared verified-phone list is replaced with a fresh one only on "ok". Otherwise the
	 * previous list remains.
	 */
	public String parsePhones(String content) {
		String msg = null;
		if (content == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(content);
			msg = json.optString("msg");
			if ("ok".equals(msg)) {
				JSONArray list = json.getJSONArray("phones");
				if (list != null) {
					// A new list is assigned rather than the old one cleared, so anything still
					// holding the old list keeps its old contents.
					PhoneVerifyFragment.verifiedPhones = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						// Entries that are numbers are stored as their text form.
						PhoneVerifyFragment.verifiedPhones.add(list.optString(i));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "数据异常";
		}
		return msg;
	}

	/**
	 * Returns null for null or malformed content, a non-ok msg, or a missing or non-object "game",
	 * because buildGame passes null through.
	 */
	public GameInfo parseGameInfo(String content) {
		GameInfo g = null;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					g = buildGame(json.optJSONObject("game"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return g;
	}

	/**
	 * The whole body is read as the chat user, with no msg check; any JSON object yields a
	 * Subscription, and only null or malformed content gives null.
	 */
	public Subscription parseChatUser(String content) {
		Subscription u = null;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				u = buildChatUser(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return u;
	}

	/**
	 * Type 1 carries plain text in "content" and type 2 carries a game object in it. Any other
	 * type sets neither.
	 */
	private Subscription buildChatUser(JSONObject json) {
		if (json == null) {
			return null;
		}
		Subscription s = new Subscription();
		s.setName(json.optString("name"));
		s.setGender(json.optInt("gender"));
		// An absent userId becomes -1 rather than 0.
		s.setUserId(Integer.valueOf(json.optInt("userId", -1)));
		s.setHeadImg(json.optString("head"));
		s.setRoom(json.optString("room"));
		int type = json.optInt("type", 0);
		if (type == 1) {
			s.setContent(json.optString("content"));
		} else if (type == 2) {
			// For type 2, content that is text rather than an object gives a null game.
			s.setGame(buildGame(json.optJSONObject("content")));
		}
		s.setType(type);
		return s;
	}

	/**
	 * On ok, each entry goes through buildMessage and so carries its nested replies. A missing
	 * "messages" array or a non-object entry returns false, and entries added earlier stay in the
	 * list.
	 */
	public boolean parseMessages(List<Reply> list, String content) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					JSONArray arr = json.getJSONArray("messages");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							list.add(buildMessage(arr.getJSONObject(i)));
						}
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Each top-level entry goes through buildReply rather than buildMessage. Its message text must
	 * itself be JSON carrying message, fromname and toname, and no nested replies are read.
	 * Failure handling matches parseMessages.
	 */
	public boolean parseMessagesWithReplies(List<Reply> list, String content) {
		boolean success = false;
		if (content != null) {
			try {
				JSONObject json = new JSONObject(content);
				if ("ok".equals(json.optString("msg"))) {
					JSONArray arr = json.getJSONArray("messages");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							list.add(buildReply(arr.getJSONObject(i)));
						}
					}
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * fromName is copied from nickname so messages and replies expose the sender the same way. The
	 * replies list is never null but may hold null entries for non-object items.
	 */
	private Reply buildMessage(JSONObject json) {
		if (json == null) {
			return null;
		}
		Reply r = new Reply();
		r.setNickname(json.optString("nickname"));
		r.setFromName(r.getNickname());
		r.setGender(json.optInt("gender"));
		r.setFromId(json.optInt("fromid"));
		r.setToId(json.optInt("toid"));
		r.setMsgId(json.optInt("msgid"));
		r.setToMsgId(json.optInt("tomsgid"));
		r.setReplyCount(json.optInt("replycount"));
		r.setHeadImg(json.optString("headimg"));
		// Every builder here parses addtime with the pattern yyyy-MM-dd'T'HH:mm:ss, which has a
		// literal T and no zone or fraction.
		r.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		r.setMessage(json.optString("message"));
		// Nested replies are read from the "replys" key.
		JSONArray arr = json.optJSONArray("replys");
		List<Reply> list = new ArrayList<Reply>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				list.add(buildReply(arr.optJSONObject(i)));
			}
		}
		r.setReplies(list);
		return r;
	}

	/**
	 * Nickname and headimg are not read here; names come from the nested message object instead.
	 */
	private Reply buildReply(JSONObject json) {
		if (json == null) {
			return null;
		}
		Reply r = new Reply();
		r.setGender(json.optInt("gender"));
		r.setFromId(json.optInt("fromid"));
		r.setToId(json.optInt("toid"));
		r.setMsgId(json.optInt("msgid"));
		r.setToMsgId(json.optInt("tomsgid"));
		r.setReplyCount(json.optInt("replycount"));
		r.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		// the reply text is itself a JSON object with sender and receiver names
		String m = json.optString("message");
		try {
			// Message text that is not JSON throws here; the reply then has no message, fromName
			// or toName but is still returned.
			JSONObject obj = new JSONObject(m);
			if (obj != null) {
				r.setMessage(obj.optString("message"));
				r.setFromName(obj.optString("fromname"));
				r.setToName(obj.optString("toname"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Keys are case-sensitive and mix styles, such as openid against qqId, so each must match the
	 * server exactly. Absent numbers become 0 and absent strings become "".
	 */
	private UserProfile buildUser(JSONObject json) {
		if (json == null) {
			return null;
		}
		UserProfile user = new UserProfile();
		user.setId(json.optInt("id"));
		user.setHeadImg(json.optString("headimg"));
		user.setUsername(json.optString("username"));
		user.setNickname(json.optString("nickname"));
		user.setOpenId(json.optString("openid"));
		user.setQqId(json.optString("qqId"));
		user.setQqName(json.optString("qqName"));
		user.setQqToken(json.optString("qqToken"));
		user.setSinaId(json.optString("sinaId"));
		user.setSinaName(json.optString("sinaName"));
		user.setSinaToken(json.optString("sinaToken"));
		user.setWeixinId(json.optString("weixinId"));
		user.setWeixinName(json.optString("weixinName"));
		user.setWeixinToken(json.optString("weixinToken"));
		user.setAddTime(json.optString("addtime"));
		user.setLastLoginTime(json.optString("lastlogintime"));
		user.setGold(json.optInt("gold"));
		user.setUserType(json.optInt("usertype"));
		user.setGender(json.optInt("gender", 0));
		return user;
	}

	/**
	 * Shared by every game list, the goods list, the single ad game and chat game content. Absent
	 * strings become "" and absent numbers 0, except where a default is given below.
	 */
	private GameInfo buildGame(JSONObject json) {
		if (json == null) {
			return null;
		}
		GameInfo g = new GameInfo();
		g.setNickname(json.optString("nickname"));
		g.setHeadImg(json.optString("headimg"));
		g.setName(json.optString("name"));
		g.setIcon(json.optString("icon"));
		g.setUrl(json.optString("url"));
		g.setId(json.optInt("id"));
		g.setUserId(json.optInt("userid"));
		// lastlogin is read as a long, unlike the other int fields.
		g.setLastLogin(json.optLong("lastlogin"));
		g.setUsers(json.optInt("users"));
		g.setType(json.optString("type"));
		// Score defaults to 5 and free to 1 when absent, so a sparse object still yields a rated,
		// free game.
		g.setScore((float) json.optDouble("score", 5));
		g.setAdImg(json.optString("adimg"));
		g.setOrientation(json.optInt("orientation"));
		g.setFree(json.optInt("free", 1));
		g.setIntro(json.optString("intro"));
		g.setGradeSuffix(json.optString("gradesuffix"));
		g.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		g.setRuntime(json.optInt("runtime", 0));
		g.setUserScore(json.optInt("uscore", 0));
		// "a.png|b.png" becomes [a.png, b.png]. Arrays.asList returns a fixed-size list, so
		// callers cannot add or remove screenshots. An empty field leaves screenshots unset.
		String shot = json.optString("screenshot");
		// hot defaults to false when absent.
		g.setHot(json.optBoolean("hot", false));
		if (shot != null && !shot.isEmpty()) {
			g.setScreenshots(Arrays.asList(shot.split("\\|")));
		}
		return g;
	}
	
	/**
	 * Only a subset of fields is written. Feeding this back through buildGame yields default
	 * score, free flag and add time for what is missing.
	 */
	public JSONObject gameToJson(GameInfo game) {
		if (game == null) {
			return null;
		}
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("name", game.getName());
			json.put("icon", game.getIcon());
			json.put("url", game.getUrl());
			json.put("id", game.getId());
			json.put("users", game.getUsers());
			json.put("type", game.getType());
			json.put("orientation", game.getOrientation());
			// free is written, so it survives a round trip; nickname, headimg, userid, lastlogin,
			// score, adimg, hot, uscore, screenshot and addtime are not written.
			json.put("free", game.getFree());
			json.put("intro", game.getIntro());
			json.put("gradesuffix", game.getGradeSuffix());
			json.put("runtime", game.getRuntime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Maps one comment object; a null json, which comes from a non-object list entry, yields null,
	 * and parseComments adds that null as is.
	 */
	private Comment buildComment(JSONObject json) {
		if (json == null) {
			return null;
		}
		Comment score = new Comment();
		score.setScore(json.optInt("score"));
		score.setContent(json.optString("content"));
		score.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		score.setNickname(json.optString("nickname"));
		score.setGender(json.optInt("gender"));
		score.setId(json.optInt("id"));
		score.setUserId(json.optInt("userid"));
		score.setHeadImg(json.optString("headimg"));
		return score;
	}

	/**
	 * Unlike the current-user row in parseRanks, no rank is set here; scoretime uses the same date
	 * pattern as addtime.
	 */
	private Notice buildRank(JSONObject json) {
		if (json == null) {
			return null;
		}
		Notice rank = new Notice();
		rank.setNickname(json.optString("nickname"));
		rank.setHeadImg(json.optString("headimg"));
		rank.setScore(json.optInt("score"));
		rank.setUserId(json.optInt("userid"));
		rank.setScoreTime(DateUtil.parseDate(json.optString("scoretime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		return rank;
	}

	/**
	 * Maps one money record; id and money default to 0 and typename to "".
	 */
	private Feedback buildMoneyRecord(JSONObject json) {
		if (json == null) {
			return null;
		}
		Feedback record = new Feedback();
		record.setId(json.optInt("id"));
		record.setMoney(json.optInt("money"));
		record.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		record.setTypeName(json.optString("typename"));
		return record;
	}

	/**
	 * Keys here are camelCase (gameId, gameName, gamePName, gamePNum), while id, gold, status and
	 * addtime are lowercase.
	 */
	private Event buildGameRecord(JSONObject json) {
		if (json == null) {
			return null;
		}
		Event record = new Event();
		record.setGameId(json.optInt("gameId"));
		record.setGameName(json.optString("gameName"));
		record.setGold(json.optInt("gold"));
		record.setId(json.optInt("id"));
		record.setGamePName(json.optString("gamePName"));
		record.setGamePNum(json.optInt("gamePNum"));
		record.setStatus(json.optInt("status"));
		record.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		return record;
	}

	/**
	 * "pos" is split on "|" into grid indices, so "3|7" becomes [3, 7]; an empty or missing "pos" gives none.
	 */
	public BaseItem buildGiftItem(JSONObject json) {
		if (json != null) {
			BaseItem gift = new BaseItem();
			gift.setId(json.optInt("id"));
			List<Integer> pos = new ArrayList<Integer>();
			String[] gridPos = json.optString("pos", "").split("\\|");
			for (int i = 0; i < gridPos.length; i++) {
				// Empty segments are skipped, so "3||7" also gives [3, 7].
				if (gridPos[i].length() > 0) {
					// Each non-empty segment must be a decimal integer, or Integer.parseInt throws
					// NumberFormatException.
					pos.add(Integer.parseInt(gridPos[i]));
				}
			}
			gift.setPositions(pos);
			gift.setAmount(json.optInt("amount"));
			gift.setName(json.optString("name"));
			gift.setType(json.optInt("type"));
			gift.setAddTime(DateUtil.parseDate(json.optString("addtime"), "yyyy-MM-dd'T'HH:mm:ss"));
			return gift;
		}
		return null;
	}

	/**
	 * Maps one turn record for parseTurns; id, status and giftid default to 0 when absent.
	 */
	private Statistic buildTurn(JSONObject json) {
		if (json == null)
			return null;
		Statistic turn = new Statistic();
		turn.setId(json.optInt("id"));
		turn.setStatus(json.optInt("status"));
		turn.setGiftId(json.optInt("giftid"));
		turn.setAddTime(DateUtil.parseDate(json.optString("addtime"),
				"yyyy-MM-dd'T'HH:mm:ss"));
		return turn;
	}
}
