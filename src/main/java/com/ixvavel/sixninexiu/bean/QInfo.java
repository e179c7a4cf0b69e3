/*
 * Read-only service contact entry: String title, qq and comment plus an int limit_level.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 客服QQ
 */
public class QInfo {

	private String title;
	private String qq;
	private String comment;
	private int limit_level; // 需要的财富等级

	public String getTitle() {
		return title;
	}

	public String getQq() {
		return qq;
	}

	public String getComment() {
		return comment;
	}

	public int getLimit_level() {
		return limit_level;
	}
}
