/*
 * Managed-rooms response: code, message and a Data holder whose list carries the rooms as
 * AnchorInfo entries, returned as stored.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 我管理的房间
 */
public class MyManagerRoomInfo {

	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<AnchorInfo> list;

		public List<AnchorInfo> getList() {
			return list;
		}
	}
}
