/*
 * Weekly PK ranking response: code plus a Data holder with this week's and last week's lists of
 * PkRankInfo.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * PK周排行
 */
public class PKRank {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<PkRankInfo> thisweek;
		private List<PkRankInfo> preweek;

		public List<PkRankInfo> getThisweek() {
			return thisweek;
		}

		public List<PkRankInfo> getPreweek() {
			return preweek;
		}
	}

	/**
	 * Declared on PKRank rather than inside Data, and used for both week lists; price is a long,
	 * winnum an int.
	 */
	public static class PkRankInfo {

		private String nickname;
		private String headimage;
		private long price;
		private int winnum;

		public String getNickname() {
			return nickname;
		}

		public String getHeadimage() {
			return headimage;
		}

		public long getPrice() {
			return price;
		}

		public int getWinnum() {
			return winnum;
		}
	}
}
