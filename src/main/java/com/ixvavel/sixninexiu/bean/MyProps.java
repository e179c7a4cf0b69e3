/*
 * Owned prop with name, stock type and count.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 我的道具
 */
public class MyProps {

	private String name;
	private int stocktype; // 13 隐身卡
	private int num;

	public String getName() {
		return name;
	}

	public int getStocktype() {
		return stocktype;
	}

	public int getNum() {
		return num;
	}

	/**
	 * num is the only writable field; name and stocktype are never changed here.
	 */
	public void setNum(int num) {
		this.num = num;
	}
}
