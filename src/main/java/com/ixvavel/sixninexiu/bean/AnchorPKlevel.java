/*
 * Answer for an anchor's PK rank: a status code and data holding the anchor's own rank and dan,
 * grade and star, plus a ranking list of anchors with nickname, avatar, dan, grade and score. The
 * nested static classes follow the nesting of the answer, one class per level. All values inside
 * are text, so numeric comparison needs parsing.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 主播PK段位
 */
public class AnchorPKlevel {

	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private AnchorDataBean anchorData;
		private List<AnchorRankBean> anchorRank;

		public AnchorDataBean getAnchorData() {
			return anchorData;
		}

		public List<AnchorRankBean> getAnchorRank() {
			return anchorRank;
		}

		public static class AnchorDataBean {

			private String anchorRank;
			private AnchorDanBean anchorDan;

			public String getAnchorRank() {
				return anchorRank;
			}

			public AnchorDanBean getAnchorDan() {
				return anchorDan;
			}

			public static class AnchorDanBean {

				private String dan; // 段
				private String grade; // 级
				private String star; // 星

				public String getDan() {
					return dan;
				}

				public String getGrade() {
					return grade;
				}

				public String getStar() {
					return star;
				}
			}
		}

		/**
		 * Ranking entry; unlike AnchorDanBean it carries no star, but it adds a score and the
		 * anchor's name and avatar.
		 */
		public static class AnchorRankBean {
			private String nickname;
			private String headimage;
			private String dan;
			private String grade;
			private String score;

			public String getNickname() {
				return nickname;
			}

			public String getHeadimage() {
				return headimage;
			}

			public String getDan() {
				return dan;
			}

			public String getGrade() {
				return grade;
			}

			public String getScore() {
				return score;
			}
		}
	}
}
