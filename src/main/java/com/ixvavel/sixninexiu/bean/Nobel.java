/*
 * Guard price option mixing public fields name, gid, type and money with private hostImage and
 * nobelHostName, all Strings, so money and the month count in type stay text.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 守护(贵族)
 */
public class Nobel {

	public String name; // 守护名称
	public String gid;
	public String type; // 月数
	public String money;
	private String hostImage;
	private String nobelHostName;

	public void setName(String name) {
		this.name = name;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns money as raw text; nothing here parses it.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getHostImage() {
		return hostImage;
	}

	public void setHostImage(String hostImage) {
		this.hostImage = hostImage;
	}

	public void setNobelHostName(String nobelHostName) {
		this.nobelHostName = nobelHostName;
	}
}
