/*
 * Serializable, mutable red-packet state: a String key plus int countdown, count and status.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 红包
 */
public class RedPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String redbag_key;
	private int redbag_downtime; // 倒计时
	private int redbag_count;
	private int redbag_status;

	public String getRedbag_key() {
		return redbag_key;
	}

	public int getRedbag_downtime() {
		return redbag_downtime;
	}

	public int getRedbag_count() {
		return redbag_count;
	}

	public void setRedbag_key(String redbag_key) {
		this.redbag_key = redbag_key;
	}

	/**
	 * Stores the countdown exactly as given; nothing here decrements it or rejects negative
	 * values.
	 */
	public void setRedbag_downtime(int redbag_downtime) {
		this.redbag_downtime = redbag_downtime;
	}

	/**
	 * The count is likewise stored raw, with no bound check.
	 */
	public void setRedbag_count(int redbag_count) {
		this.redbag_count = redbag_count;
	}

	public void setRedbag_status(int redbag_status) {
		this.redbag_status = redbag_status;
	}
}
