/*
 * A serializable record of one game: name, icon, URL, type, scores, screenshots and display flags,
 * plus the player fields shown with it in lists. It only stores values; runtime, orientation and
 * free are read by other code. Being Serializable, it can be passed whole between screens as an
 * Intent or Bundle extra, as long as the screenshots list is itself serializable, such as an
 * ArrayList.
 */
package net.lorbetro.h5box.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A game as the server sends it (ResponseParser.buildGame). nickname, headImg, userId, lastLogin and
 * userScore describe the player shown with the game in lists; runtime picks the game screen
 * (GameConfig.getActivityClass).
 */
public class GameInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** orientation values: 1 portrait, 2 landscape */
	public static final int ORIENTATION_PORTRAIT = 1;
	/**
	 * The default of 0 for an unset orientation matches neither constant.
	 */
	public static final int ORIENTATION_LANDSCAPE = 2;

	private String nickname;
	private String headImg;
	private String name;
	private String icon;
	private String url;
	private int id;
	private int userId;
	/**
	 * Unlike addTime, this is a raw long stored as received rather than a Date.
	 */
	private long lastLogin;
	private int users;
	private String type;
	/**
	 * A float, so it can hold a fractional rating; userScore is a separate int.
	 */
	private float score;
	private String adImg;
	/**
	 * Compare against ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
	 */
	private int orientation;
	/**
	 * An int flag stored as given; defaults to 0.
	 */
	private int free;
	private String intro;
	private String gradeSuffix;
	private Date addTime;
	/**
	 * An int code; defaults to 0 when unset.
	 */
	private int runtime;
	private int userScore;
	/**
	 * Defaults to false when unset.
	 */
	private boolean hot;
	/**
	 * Null until set, so readers must check before iterating.
	 */
	private List<String> screenshots;
	/** The developer shown on the detail screen; no reply carries it, so that row stays hidden. */
	private String developer;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public long getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(long lastLogin) {
		this.lastLogin = lastLogin;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getAdImg() {
		return adImg;
	}

	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getGradeSuffix() {
		return gradeSuffix;
	}

	public void setGradeSuffix(String gradeSuffix) {
		this.gradeSuffix = gradeSuffix;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public int getRuntime() {
		return runtime;
	}

	public void setRuntime(int runtime) {
		this.runtime = runtime;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public List<String> getScreenshots() {
		return screenshots;
	}

	/**
	 * The given list is stored as is, not copied.
	 */
	public void setScreenshots(List<String> screenshots) {
		this.screenshots = screenshots;
	}

	public String getDeveloper() {
		return developer;
	}

}
