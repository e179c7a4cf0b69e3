/*
 * Describes a VIP tier as a name, a type and a list of Vip entries, each pairing a month string
 * with a price string. vipName and price have setters but no getters here, while vipType, vipData
 * and month can be both read and written.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

/**
 * VIP
 */
public class VipBean {

	private String vipName;
	private String vipType;
	private ArrayList<Vip> vipData;

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getVipType() {
		return vipType;
	}

	public void setVipType(String vipType) {
		this.vipType = vipType;
	}

	public ArrayList<Vip> getVipData() {
		return vipData;
	}

	public void setVipData(ArrayList<Vip> vipData) {
		this.vipData = vipData;
	}

	/**
	 * Non-static inner class, so every Vip is tied to an enclosing VipBean; creating one directly
	 * needs an outer instance, as in bean.new Vip().
	 */
	public class Vip {

		private String month;
		private String price;

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}
}
