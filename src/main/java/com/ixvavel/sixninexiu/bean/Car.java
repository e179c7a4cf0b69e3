package com.ixvavel.sixninexiu.bean;

/**
 * 座驾
 */
public class Car {

	private int type;

	public int getType() {
		return type;
	}
}
