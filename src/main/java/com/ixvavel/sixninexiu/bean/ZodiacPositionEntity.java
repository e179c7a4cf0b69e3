/*
 * Mutable pair of int values tying a zodiac id to a position, each with a getter and setter.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 生肖位置
 */
public class ZodiacPositionEntity {

	private int id;
	private int position;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
