/*
 * A data holder for one money record. It shares the Feedable marker with Event, so both kinds can
 * be mixed in one list and told apart with instanceof.
 */
package net.lorbetro.h5box.model;

import java.util.Date;

/**
 * A money (recharge) record (ResponseParser.buildMoneyRecord); money in fen.
 */
public class Feedback implements Feedable {
	private int id;
	/**
	 * A value of 1050 therefore reads as 10.50 yuan when shown.
	 */
	private int money;
	private Date addTime;
	/**
	 * A ready-to-show label, kept as text rather than a code.
	 */
	private String typeName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
