/*
 * Read-only entry for a guarded anchor; every field, anchor_isplay and room_type included, is a
 * String, so flag checks compare text.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 守护的主播
 */
public class GuardItem {

	private String rid;
	private String anchor_nickname;
	private String anchor_isplay;
	private String room_type;

	public String getRid() {
		return rid;
	}

	public String getAnchor_nickname() {
		return anchor_nickname;
	}

	public String getAnchor_isplay() {
		return anchor_isplay;
	}

	public String getRoom_type() {
		return room_type;
	}
}
