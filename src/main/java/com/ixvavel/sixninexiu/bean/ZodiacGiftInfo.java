/*
 * Mutable pair of a gid string and a message string for a zodiac game gift, each with a getter and
 * setter.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 生肖游戏礼物
 */
public class ZodiacGiftInfo {

	private String gid;
	private String message;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
