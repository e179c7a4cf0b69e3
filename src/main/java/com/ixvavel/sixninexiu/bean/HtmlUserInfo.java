/*
 * Web-page user record; of its four fields only rid is readable.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 网页用户信息
 */
public class HtmlUserInfo {

	private String rid;
	private long uid;
	private String nickname;
	private String token;

	public String getRid() {
		return rid;
	}
}
