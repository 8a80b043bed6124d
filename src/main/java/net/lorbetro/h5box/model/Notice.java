/*
 * A data holder for one ranking row: the player's id, nickname and headImg, plus the score, its
 * place and when it was made.
 */
package net.lorbetro.h5box.model;

import java.util.Date;

/**
 * A row of a game's score ranking (ResponseParser.buildRank); rank is the chart position.
 */
public class Notice {
	private String headImg;
	/**
	 * Stored as received, not worked out from score here.
	 */
	private int rank;
	private String nickname;
	/**
	 * An int score stored as given; ranks are not checked against it.
	 */
	private int score;
	private int userId;
	private Date scoreTime;

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setScoreTime(Date scoreTime) {
		this.scoreTime = scoreTime;
	}

}
