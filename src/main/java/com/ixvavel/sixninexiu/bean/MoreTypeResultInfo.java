/*
 * Response for the home page and channel groups: code, message and a Data holder with thirteen
 * independent AnchorInfo lists, one per section. Each getter hands back the stored ArrayList
 * itself, so a caller's changes show up in this object, and a section never assigned stays null.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

/**
 * 首页和频道分组
 */
public class MoreTypeResultInfo {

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

	/**
	 * Lists are typed as ArrayList, so getters give callers that concrete class rather than just
	 * List.
	 */
	public static class Data {

		private ArrayList<AnchorInfo> room666;
		private ArrayList<AnchorInfo> excelRecommend;
		private ArrayList<AnchorInfo> recommend;
		/**
		 * newRecommend and newrec are separate fields; nothing here links or merges them.
		 */
		private ArrayList<AnchorInfo> newRecommend;
		private ArrayList<AnchorInfo> pkAnchor;
		private ArrayList<AnchorInfo> pkShow;
		private ArrayList<AnchorInfo> hot;
		private ArrayList<AnchorInfo> goddess;
		private ArrayList<AnchorInfo> madden;
		private ArrayList<AnchorInfo> voice;
		private ArrayList<AnchorInfo> meng;
		private ArrayList<AnchorInfo> newrec;
		/**
		 * pk is likewise distinct from pkAnchor and pkShow.
		 */
		private ArrayList<AnchorInfo> pk;

		public ArrayList<AnchorInfo> getRoom666() {
			return room666;
		}

		public ArrayList<AnchorInfo> getExcelRecommend() {
			return excelRecommend;
		}

		public ArrayList<AnchorInfo> getRecommend() {
			return recommend;
		}

		public ArrayList<AnchorInfo> getNewRecommend() {
			return newRecommend;
		}

		public ArrayList<AnchorInfo> getPkAnchor() {
			return pkAnchor;
		}

		public ArrayList<AnchorInfo> getPkShow() {
			return pkShow;
		}

		public ArrayList<AnchorInfo> getHot() {
			return hot;
		}

		public ArrayList<AnchorInfo> getGoddess() {
			return goddess;
		}

		public ArrayList<AnchorInfo> getMadden() {
			return madden;
		}

		public ArrayList<AnchorInfo> getVoice() {
			return voice;
		}

		public ArrayList<AnchorInfo> getMeng() {
			return meng;
		}

		public ArrayList<AnchorInfo> getNewrec() {
			return newrec;
		}

		public ArrayList<AnchorInfo> getPk() {
			return pk;
		}
	}
}
