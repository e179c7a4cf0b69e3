/*
 * System notice for the feed, with a type code, a level value and text content.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 动态系统消息
 */
public class DynamicSystemMsg {

	private int type; // 1 升级
	private int level;
	private String content;

	public int getType() {
		return type;
	}

	public int getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}
}
