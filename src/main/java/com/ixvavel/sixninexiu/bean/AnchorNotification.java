/*
 * Serializable record of a followed anchor going live, kept by the message center and loaded by
 * NineShowApplication.loadNotifications. Everything is text except room_type, which is an int. The
 * clicked text decides unread counting: loadNotifications counts an entry only when it equals
 * exactly "false", so null or any other value counts as read.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 关注主播开播推送消息
 */
public class AnchorNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String roomid;
	private String status; // "1" 开播
	private String avatar;
	private String hostimage;
	private String time;
	private String body;
	private String clicked; // "true" 已点击 / "false" 未点击
	private int room_type;
	private String wealth;
	private String audice;
	private String roomtag;
	private String title;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHostimage() {
		return hostimage;
	}

	public void setHostimage(String hostimage) {
		this.hostimage = hostimage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * loadNotifications reads this value to count unread entries; changing it with setClicked does
	 * not by itself change NineShowApplication.unreadAnchors.
	 */
	public String getClicked() {
		return clicked;
	}

	public void setClicked(String clicked) {
		this.clicked = clicked;
	}

	public int getRoom_type() {
		return room_type;
	}

	public void setRoom_type(int room_type) {
		this.room_type = room_type;
	}

	public void setWealth(String wealth) {
		this.wealth = wealth;
	}

	public void setAudice(String audice) {
		this.audice = audice;
	}

	public void setRoomtag(String roomtag) {
		this.roomtag = roomtag;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
