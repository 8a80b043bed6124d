/*
 * Wraps a JSONObject as one chat command: the string constructor sets "cmd", put adds fields
 * beside it, and toString gives the line to send.
 */
package net.lorbetro.h5box.command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat protocol line: a JSON object whose "cmd" field names the command, with the command's
 * fields beside it at the top level.
 */
public class JsonCommand {

	private final JSONObject json;

	public JsonCommand(String cmd) {
		json = new JSONObject();
		put("cmd", cmd);
	}

	/**
	 * The given object is used as is, so later put calls also change the caller's object.
	 */
	public JsonCommand(JSONObject json) {
		this.json = json;
	}

	/**
	 * A JSONException is printed and swallowed, so a failed put just leaves the object without
	 * that key.
	 */
	public void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCmd() {
		// optString gives an empty string when "cmd" is missing.
		return json.optString("cmd");
	}

	public JSONObject getJson() {
		return json;
	}

	public int getInt(String key) {
		// optInt gives 0 when the key is missing or not a number.
		return json.optInt(key);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
