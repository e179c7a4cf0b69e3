/*
 * Read-only share content with no setters: title, content and url, all Strings.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 分享广告（活动页经 JS 交来的分享内容）
 */
public class ShareAdvertise {

	private String title;
	private String content;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
