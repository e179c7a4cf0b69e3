/*
 * A pushed activity message as stored in the message center: title, body, image, target address,
 * time and a clicked flag kept as the text "true" or "false". Title, body, address and time can be
 * read and written, while imageUrl and clicked can only be set here.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 活动推送消息
 */
public class ActivityNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String body;
	private String imageUrl;
	private String url;
	private String time;
	private String clicked; // "true" 已点击 / "false" 未点击

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setClicked(String clicked) {
		this.clicked = clicked;
	}
}
