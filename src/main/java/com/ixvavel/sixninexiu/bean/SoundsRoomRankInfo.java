/*
 * Voice-room mic queue response: code plus a list of DataBean entries, each a queued user with id,
 * nickname, head image, remaining seconds and follow flag.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 语音房麦序
 */
public class SoundsRoomRankInfo {

	private int code;
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private String uid;
		private String nickname;
		private String headimage;
		private int outtime; // 剩余时间(秒)
		private int isFollow; // 0 未关注

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getHeadimage() {
			return headimage;
		}

		public int getOuttime() {
			return outtime;
		}

		/**
		 * Accepts any int, negatives included; nothing here counts it down.
		 */
		public void setOuttime(int outtime) {
			this.outtime = outtime;
		}

		public int getIsFollow() {
			return isFollow;
		}

		/**
		 * isFollow and outtime are the only writable fields.
		 */
		public void setIsFollow(int isFollow) {
			this.isFollow = isFollow;
		}
	}
}
