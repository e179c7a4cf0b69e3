/*
 * One item of activity that involves the current user: who acted, their avatar, the text and the
 * time. It also holds the whole post it refers to as a nested Dynamic.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 与我相关的动态：谁在哪条动态下评论或回复了我
 */
public class DynamicAboutMeInfo {

	private String nickname;
	private String headimage;
	private String content;
	private String addtime;
	private Dynamic dynamicInfo;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public Dynamic getDynamicInfo() {
		return dynamicInfo;
	}
}
