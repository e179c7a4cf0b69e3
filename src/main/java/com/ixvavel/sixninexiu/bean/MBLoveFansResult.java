/*
 * Bundles true-love-fan data for one room: the anchor summary in LoveAnchor, one user's standing
 * in LoveUser and a love_rank list of UserBase. Every field is read-only except LoveUser.isLove.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 真爱粉
 */
public class MBLoveFansResult {

	private LoveAnchor anchor;
	private LoveUser user;
	/**
	 * Entries keep the order the list holds; nothing here sorts or ranks them.
	 */
	private List<UserBase> love_rank;

	public LoveAnchor getAnchor() {
		return anchor;
	}

	public LoveUser getUser() {
		return user;
	}

	public List<UserBase> getLove_rank() {
		return love_rank;
	}

	/**
	 * Anchor summary: fans and rank are ints while score is a long.
	 */
	public static class LoveAnchor {

		private String nickname;
		private String headimage;
		private int fans;
		private int rank;
		private long score;

		public String getNickname() {
			return nickname;
		}

		public String getHeadimage() {
			return headimage;
		}

		public int getFans() {
			return fans;
		}

		public int getRank() {
			return rank;
		}

		public long getScore() {
			return score;
		}
	}

	public static class LoveUser {

		private String nickname;
		private String headimage120;
		private int isLove; // 0 不是真爱粉
		private long score; // 亲密度
		private int loginNum;
		private int multiple;
		private int rank_num;

		public String getNickname() {
			return nickname;
		}

		public String getHeadimage120() {
			return headimage120;
		}

		public int getIsLove() {
			return isLove;
		}

		/**
		 * Writing isLove changes only what getIsLove reports; score and rank_num stay as they
		 * were.
		 */
		public void setIsLove(int isLove) {
			this.isLove = isLove;
		}

		public long getScore() {
			return score;
		}

		public int getLoginNum() {
			return loginNum;
		}

		public int getMultiple() {
			return multiple;
		}

		public int getRank_num() {
			return rank_num;
		}
	}
}
