/*
 * PK history response: code and a list of PkRecordInfo, each with a time string, a nickname and an
 * int result.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * PK记录
 */
public class PKRecord {

	private int code;
	private List<PkRecordInfo> data;

	public int getCode() {
		return code;
	}

	public List<PkRecordInfo> getData() {
		return data;
	}

	public static class PkRecordInfo {
		private String time;
		private String nickname;
		/**
		 * result is stored raw, uninterpreted.
		 */
		private int result;

		public String getTime() {
			return time;
		}

		public String getNickname() {
			return nickname;
		}

		public int getResult() {
			return result;
		}
	}
}
