/*
 * Serializable task badge: image url, description, remaining time as text and an int status; only
 * url has a setter.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 任务徽章
 */
public class TaskBadge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String desc;
	private String sur_time; // 剩余时间
	private int status;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public String getSur_time() {
		return sur_time;
	}

	public int getStatus() {
		return status;
	}
}
