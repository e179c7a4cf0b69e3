/*
 * Props response: code, message and a Data holder splitting MyProps into three independent lists,
 * carlist, viplist and giftlist. Each is returned as stored and is null if never assigned.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MyPropsResult {

	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<MyProps> carlist;
		private List<MyProps> viplist;
		private List<MyProps> giftlist;

		public List<MyProps> getCarlist() {
			return carlist;
		}

		public List<MyProps> getViplist() {
			return viplist;
		}

		public List<MyProps> getGiftlist() {
			return giftlist;
		}
	}
}
