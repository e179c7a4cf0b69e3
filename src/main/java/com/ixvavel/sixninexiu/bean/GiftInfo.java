/*
 * Read-only gift entry pairing a name with an int count.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 礼物
 */
public class GiftInfo {

	private String name;
	private int num;

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}
}
