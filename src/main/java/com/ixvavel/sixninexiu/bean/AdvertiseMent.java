/*
 * Splash-screen ad data, all kept as text: type, countdown, link, image, room id and title.
 * Because down_time is a string, any numeric use of the countdown needs parsing first.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 启动页广告
 */
public class AdvertiseMent {

	private String ad_type;
	private String down_time; // 倒计时
	private String link_url;
	private String pic_url;
	private String rid;
	private String title;

	public String getAd_type() {
		return ad_type;
	}

	public String getDown_time() {
		return down_time;
	}

	public String getLink_url() {
		return link_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getRid() {
		return rid;
	}

	public String getTitle() {
		return title;
	}
}
