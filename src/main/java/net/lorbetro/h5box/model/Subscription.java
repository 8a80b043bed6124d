/*
 * A data holder for one chat message. It holds the sender's name, gender, id and headImg, the
 * room, and either text content or a GameInfo, depending on type.
 */
package net.lorbetro.h5box.model;

/**
 * A chat message with its sender (ResponseParser.buildChatUser); type 1 is text in content, type 2
 * a shared game.
 */
public class Subscription {
	private String name;
	private int gender;
	/**
	 * An Integer that may be null, so unboxing it to int throws NullPointerException.
	 */
	private Integer userId;
	private String headImg;
	private String room;
	private String content;
	/**
	 * May be null; read it only when type says a game was shared.
	 */
	private GameInfo game;
	/**
	 * Nullable, so a check such as getType() == 1 throws when it is null; compare with
	 * Integer.valueOf(1).equals(getType()) instead.
	 */
	private Integer type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public GameInfo getGame() {
		return game;
	}

	public void setGame(GameInfo game) {
		this.game = game;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
