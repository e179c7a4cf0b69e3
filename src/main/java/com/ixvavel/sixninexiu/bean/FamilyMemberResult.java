/*
 * Response for the family member list, holding honor titles and members in a nested Data.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族成员列表结果
 */
public class FamilyMemberResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<String> honor; // 家族成员头衔, 依次对应等级1-6
		private List<FamilyMemberInfo> member; // 家族成员

		public List<String> getHonor() {
			return honor;
		}

		public List<FamilyMemberInfo> getMember() {
			return member;
		}

		/**
		 * 整理服务器返回的数据: 没有返回的头衔和成员列表以空列表代替, 供列表直接追加使用。
		 */
		public void handlerResult() {
			// Each null list is replaced with an empty ArrayList, so callers can iterate or append
			// without null checks. Lists that already exist are left as they are, so calling the
			// method twice does no harm.
			if (honor == null) {
				honor = new ArrayList<String>();
			}
			if (member == null) {
				member = new ArrayList<FamilyMemberInfo>();
			}
		}
	}
}
