/*
 * A data holder for one game purchase. It records the game id and name, gold, gamePName, gamePNum,
 * a status code and a time. It implements Feedable so it can share one list with Feedback rows.
 */
package net.lorbetro.h5box.model;

import java.util.Date;

/**
 * A gold purchase made in a game (ResponseParser.buildGameRecord).
 */
public class Event implements Feedable {
	private int gameId;
	private String gameName;
	private int gold;
	private int id;
	private String gamePName;
	private int gamePNum;
	/**
	 * An int code stored as given; its meaning is set by whoever fills it.
	 */
	private int status;
	/**
	 * Null until set, so display code must handle a missing time.
	 */
	private Date addTime;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGamePName() {
		return gamePName;
	}

	public void setGamePName(String gamePName) {
		this.gamePName = gamePName;
	}

	public int getGamePNum() {
		return gamePNum;
	}

	public void setGamePNum(int gamePNum) {
		this.gamePNum = gamePNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
