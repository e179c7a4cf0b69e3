/*
 * Serializable read-only black-house state; status and the win-streak count are both Strings, so
 * checks compare text.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 小黑屋
 */
public class PKBlackHouse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status; // "1" 在小黑屋
	private String succnum; // 连胜次数

	public String getStatus() {
		return status;
	}

	public String getSuccnum() {
		return succnum;
	}
}
