/*
 * Response for a family's details: a code and a nested Data. Data combines the family info, its
 * leader, the user family data, an apply flag, and two lists of avatars for anchors and members.
 * LeaderInfo is a small nested holder for the leader's name, avatar and wealth string. All values
 * are read through getters only, and any part stays null if it was never assigned.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 家族详情结果
 */
public class FamilyDetailResulyInfo {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private FamilyInfoData familyInfo;
		private LeaderInfo leaderInfo;
		private UserFamilyDataInfoData userFamilyinfo;
		private int isApply; // 0 未申请
		private List<String> anchorList; // 主播头像
		private List<String> memberList; // 成员头像

		public FamilyInfoData getFamilyInfo() {
			return familyInfo;
		}

		public LeaderInfo getLeaderInfo() {
			return leaderInfo;
		}

		public UserFamilyDataInfoData getUserFamilyinfo() {
			return userFamilyinfo;
		}

		public int getIsApply() {
			return isApply;
		}

		public List<String> getAnchorList() {
			return anchorList;
		}

		public List<String> getMemberList() {
			return memberList;
		}
	}

	/**
	 * 族长
	 */
	public static class LeaderInfo {

		private String nickname;
		private String headimage;
		private String wealth;

		public String getNickname() {
			return nickname;
		}

		public String getHeadimage() {
			return headimage;
		}

		public String getWealth() {
			return wealth;
		}
	}
}
