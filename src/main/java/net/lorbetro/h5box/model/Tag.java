/*
 * A data holder linking a drawable resource id to the text key and name of one emoji.
 */
package net.lorbetro.h5box.model;

/**
 * An emoji: its drawable, its "[key]" text and drawable name (EmojiManager).
 */
public class Tag {
	/**
	 * 0 until set, and 0 is never a valid Android resource id.
	 */
	private int resId;
	private String key;
	private String name;

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
