/*
 * Serializable read-only guard entry holding an int online flag, a nickname and a head-image
 * string; the serial version id is fixed at 1.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 守护
 */
public class GuardEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int online; // 1 在线
	private String nickname;
	private String headimage;

	public int getOnline() {
		return online;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}
}
