/*
 * PK invitation response: code plus DataBean, whose pklist holds PklistBean entries with a String
 * pkid, nickname, head image and int pktime. The three levels nest as static classes and expose
 * only getters.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * PK邀请列表
 */
public class PKListBean {

	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<PklistBean> pklist;

		public List<PklistBean> getPklist() {
			return pklist;
		}

		public static class PklistBean {
			private String pkid;
			private String nickname;
			private String headimage;
			private int pktime;

			public String getPkid() {
				return pkid;
			}

			public String getNickname() {
				return nickname;
			}

			public String getHeadimage() {
				return headimage;
			}

			public int getPktime() {
				return pktime;
			}
		}
	}
}
