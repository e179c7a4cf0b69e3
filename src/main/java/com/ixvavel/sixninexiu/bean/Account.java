/*
 * One special account number offered for sale, with its digit count and price, exposed through
 * getters only.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 靓号
 */
public class Account {

	private String accountid;
	private String bit; // 靓号位数
	private String price;

	public String getAccountid() {
		return accountid;
	}

	public String getBit() {
		return bit;
	}

	public String getPrice() {
		return price;
	}
}
