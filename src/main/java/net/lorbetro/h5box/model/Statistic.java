/*
 * A data holder for one turn record, linking a giftId to a status code and a time.
 */
package net.lorbetro.h5box.model;

import java.util.Date;

/**
 * A lucky-wheel turn record (ResponseParser.buildTurn).
 */
public class Statistic {
	private int id;
	/**
	 * An int code stored as given; defaults to 0.
	 */
	private int status;
	private int giftId;
	/**
	 * Null until set.
	 */
	private Date addTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
