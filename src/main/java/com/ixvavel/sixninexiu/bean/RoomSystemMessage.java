/*
 * Serializable read-only room system message with an int id, a title and a url String.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 房间系统消息
 */
public class RoomSystemMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String url;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
