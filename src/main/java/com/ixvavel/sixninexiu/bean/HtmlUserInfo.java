package com.ixvavel.sixninexiu.bean;

/**
 * 网页用户信息
 */
public class HtmlUserInfo {

	private String rid;

	public String getRid() {
		return rid;
	}
}
