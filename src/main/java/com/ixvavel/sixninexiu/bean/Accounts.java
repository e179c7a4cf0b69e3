/*
 * Groups special account numbers that share one digit count; the count is kept as text, and the
 * group's numbers sit in the accounts list.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 同一位数的靓号分组
 */
public class Accounts {

	private String length; // 靓号位数
	private List<Account> accounts;

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}
}
