/*
 * Mutable gift-ranking row whose fields are all Strings, the count included, each stored verbatim
 * by its setter without trimming or null checks.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 礼物排行
 */
public class Gift {

	private String receiveName;
	private String iconUrl;
	/**
	 * giftCount is text; empty or non-numeric values are kept as given, and nothing here parses
	 * them.
	 */
	private String giftCount;
	private String giftName;
	private String credit;
	private String valuse;

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(String giftCount) {
		this.giftCount = giftCount;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public void setValuse(String valuse) {
		this.valuse = valuse;
	}
}
