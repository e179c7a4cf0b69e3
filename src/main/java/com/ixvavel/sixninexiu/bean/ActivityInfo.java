/*
 * One listed activity for display, with a poster image, a page to open, display time text and a
 * state code that separates upcoming from running activities.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 活动信息
 */
public class ActivityInfo {

	private int state; // 0 即将开始, 其他 进行中
	private String title;
	private String time; // 活动时间（显示用文字）
	private String image; // 海报
	private String url; // 活动页

	public int getState() {
		return state;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
