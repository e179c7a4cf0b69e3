/*
 * Read-only carousel entry that pairs an image with the page opened from it, plus a title.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 首页轮播广告
 */
public class AdvertiseInfo {

	private String pic_url; // 广告图片
	private String link_url; // 点击打开的网页
	private String title;

	public String getPic_url() {
		return pic_url;
	}

	public String getLink_url() {
		return link_url;
	}

	public String getTitle() {
		return title;
	}
}
