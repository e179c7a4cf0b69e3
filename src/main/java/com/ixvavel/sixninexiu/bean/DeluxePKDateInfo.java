/*
 * Describes the PK state of a deluxe room. It holds the PK type, a gift limit code with its gift
 * id, and an on/off value. It also holds five lists: two anchor rankings, a list of grand-PK
 * anchors, a family ranking and a list of grand-PK families. All values are exposed through
 * getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 豪华房PK数据
 */
public class DeluxePKDateInfo {

	private int pktype; // 0 主播PK, 1 家族PK
	private int limit; // 0 指定礼物
	private String giftId;
	/**
	 * on_off is exposed as a raw int, and this class attaches no meaning to its values.
	 */
	private int on_off;
	private List<DeluxePKRankAnchor> rankAnchor;
	/**
	 * rankLimitAnchor uses the same element type as rankAnchor, so code that shows one list can
	 * show the other.
	 */
	private List<DeluxePKRankAnchor> rankLimitAnchor;
	private List<DeluxePKGrandPkAnchor> grandPkAnchor;
	private List<DeluxePKRankFamily> familyRank;
	private List<DeluxePKGrandPkFamily> grandPkFamily;

	public int getPktype() {
		return pktype;
	}

	public int getLimit() {
		return limit;
	}

	public String getGiftId() {
		return giftId;
	}

	public int getOn_off() {
		return on_off;
	}

	public List<DeluxePKRankAnchor> getRankAnchor() {
		return rankAnchor;
	}

	public List<DeluxePKRankAnchor> getRankLimitAnchor() {
		return rankLimitAnchor;
	}

	public List<DeluxePKGrandPkAnchor> getGrandPkAnchor() {
		return grandPkAnchor;
	}

	public List<DeluxePKRankFamily> getFamilyRank() {
		return familyRank;
	}

	public List<DeluxePKGrandPkFamily> getGrandPkFamily() {
		return grandPkFamily;
	}
}
