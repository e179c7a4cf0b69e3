/*
 * PK data carrying only an int remaining time, read-only.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * PK数据
 */
public class PKData {

	private int remaintime;

	public int getRemaintime() {
		return remaintime;
	}
}
