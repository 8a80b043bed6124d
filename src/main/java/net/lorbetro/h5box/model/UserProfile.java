/*
 * Holds one user's account record as plain mutable fields: numeric id, display names, avatar path,
 * linked third-party ids, names and tokens, raw time strings, gold balance, type and gender.
 * ResponseParser.buildUser fills every field from the server's user object in one pass. Later, the
 * gold-related parse methods overwrite gold on the session's current user. All fields are
 * primitives or Strings, so standard Java serialization covers the whole object.
 */
package net.lorbetro.h5box.model;

import java.io.Serializable;

/**
 * The signed-in user (ResponseParser.buildUser).
 */
public class UserProfile implements Serializable {
	/**
	 * Kept fixed, so that adding or removing fields does not by itself make earlier serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String headImg;
	private String username;
	private String nickname;
	private String openId;
	private String qqId;
	private String qqName;
	private String qqToken;
	private String sinaId;
	private String sinaName;
	private String sinaToken;
	private String weixinId;
	private String weixinName;
	private String weixinToken;
	/**
	 * addTime and lastLoginTime keep the server's text as is; unlike the game and message models,
	 * no date parsing is done for this type.
	 */
	private String addTime;
	private String lastLoginTime;
	/**
	 * gold can change after login. ResponseParser.parse sets it to 0 when a reply omits gold, and
	 * parseGift sets it to -1. parseGoldResult changes it only when the value is 0 or more.
	 */
	private int gold;
	private int userType;
	/**
	 * Stays 0 when the server omits gender.
	 */
	private int gender;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getQqId() {
		return qqId;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public String getQqName() {
		return qqName;
	}

	public void setQqName(String qqName) {
		this.qqName = qqName;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}

	public String getSinaId() {
		return sinaId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public String getSinaName() {
		return sinaName;
	}

	public void setSinaName(String sinaName) {
		this.sinaName = sinaName;
	}

	public void setSinaToken(String sinaToken) {
		this.sinaToken = sinaToken;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public String getWeixinName() {
		return weixinName;
	}

	public void setWeixinName(String weixinName) {
		this.weixinName = weixinName;
	}

	public void setWeixinToken(String weixinToken) {
		this.weixinToken = weixinToken;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

}
