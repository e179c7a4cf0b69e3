/*
 * Envelope pairing an int code with one RoomSystemMsgResult payload.
 */
package com.ixvavel.sixninexiu.bean;

public class RoomSystemMsgResultInfo {

	private int code;
	private RoomSystemMsgResult data;

	public int getCode() {
		return code;
	}

	public RoomSystemMsgResult getData() {
		return data;
	}
}
