/*
 * Read-only record of a winning user: a String uid, a nickname and three long amounts; nothing in
 * this class assigns its private fields.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 中奖用户
 */
public class GameUserInfo {

	private String uid;
	private String nickname;
	private long allPrice;
	private long money;
	private long tokencoin;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public long getAllPrice() {
		return allPrice;
	}

	public long getMoney() {
		return money;
	}

	public long getTokencoin() {
		return tokencoin;
	}
}
