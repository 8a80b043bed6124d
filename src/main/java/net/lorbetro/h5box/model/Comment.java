/*
 * A serializable data holder for one comment: its score, text and time, plus the author's user id,
 * nickname, gender code and headImg. Numeric fields are 0 and object fields null until set.
 */
package net.lorbetro.h5box.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A game comment with its star score (ResponseParser.buildComment).
 */
public class Comment implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; no range check is done here.
	 */
	private int score;
	private String content;
	private Date addTime;
	private String nickname;
	private int gender;
	private int id;
	/**
	 * userId is kept apart from id, the comment's own identifier.
	 */
	private int userId;
	private String headImg;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

}
