/*
 * Activity data for an official live room: type, current issue number, how the page opens, poster
 * background and page address. It implements Serializable with a fixed serialVersionUID of 1, and
 * only the issue number has a setter, so it is the one value callers can update in place.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 官方直播间活动
 */
public class ActivityInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int activity_type;
	private int curGeneration; // 当前期数
	private int openType; // 0 页面内打开
	private String posterbg; // 海报背景图
	private String posterurl; // 活动页面地址

	public int getActivity_type() {
		return activity_type;
	}

	public int getCurGeneration() {
		return curGeneration;
	}

	public void setCurGeneration(int curGeneration) {
		this.curGeneration = curGeneration;
	}

	public int getOpenType() {
		return openType;
	}

	public String getPosterbg() {
		return posterbg;
	}

	public String getPosterurl() {
		return posterurl;
	}
}
