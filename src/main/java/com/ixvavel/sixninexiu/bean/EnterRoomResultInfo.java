/*
 * Result of entering a room: a status code, a message and the RoomInfo data for that room.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 进入房间结果
 */
public class EnterRoomResultInfo {

	private int code;
	private String message;
	private RoomInfo data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public RoomInfo getData() {
		return data;
	}
}
