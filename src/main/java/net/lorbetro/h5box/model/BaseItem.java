/*
 * A serializable data holder with an id, an amount, a name, a type code, a time stamp and a list
 * of integer positions. It only stores and returns what callers set.
 */
package net.lorbetro.h5box.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A lucky-wheel gift (ResponseParser.buildGiftItem); positions are its cells on the wheel.
 */
public class BaseItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private List<Integer> positions;
	private int amount;
	private String name;
	private int type;
	private Date addTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Integer> getPositions() {
		return positions;
	}

	/**
	 * The caller's list itself is stored, so later changes to it show through getPositions.
	 */
	public void setPositions(List<Integer> positions) {
		this.positions = positions;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

}
