/*
 * Serializable anchor card used in hall and room lists. It carries identity, images, level and
 * count text, plus int flags for live state, room type, pinning, love, follow and block status.
 * Two instances count as equal when both have the same non-null uid, and hashCode follows uid, so
 * hash-based sets and maps treat them as one entry. Instances without a uid are equal only to
 * themselves.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主播信息
 */
public class AnchorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid; // 主播uid
	private String rid; // 房间id
	private String nickname; // 主播昵称
	private String ownernickname; // 房主昵称(豪华房)
	private String headimage; // 头像
	private String headimage120;
	private String phonehallposter; // 封面图片地址
	private String creditlevel; // 主播等级
	private String fanscount; // 粉丝数
	private String guardcount; // 守护数
	private String usercount; // 在线人数
	private int status; // 1 直播中
	private int isplay; // 1 正在直播
	private int roomType; // 6 手机直播, 8 语音房
	private int isTop; // 1 置顶推荐
	private int is_love; // 是否为真爱粉
	private int isfollow; // 0 未关注
	private int is_black; // 1 已拉黑
	private ArrayList<GuardEntity> guardlist; // 守护列表

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOwnernickname() {
		return ownernickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage120(String headimage120) {
		this.headimage120 = headimage120;
	}

	public String getPhonehallposter() {
		return phonehallposter;
	}

	public void setPhonehallposter(String phonehallposter) {
		this.phonehallposter = phonehallposter;
	}

	public String getCreditLevel() {
		return creditlevel;
	}

	public String getFanscount() {
		return fanscount;
	}

	public String getGuardcount() {
		return guardcount;
	}

	public ArrayList<GuardEntity> getGuardlist() {
		return guardlist;
	}

	public String getUsercount() {
		return usercount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsplay() {
		return isplay;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public int getIsTop() {
		return isTop;
	}

	public int getIs_love() {
		return is_love;
	}

	public int getIsfollow() {
		return isfollow;
	}

	public int getIs_black() {
		return is_black;
	}

	public void setIs_black(int is_black) {
		this.is_black = is_black;
	}

	/**
	 * The same anchor in two lists of one answer (e.g. the pinned or top anchor also in the hot list)
	 * is equal by uid, so the hall's contains/remove find it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Worked case: A and B both with uid "10" are equal even if every other field differs. If
		// A's uid is null, A.equals(B) is false, and B.equals(A) compares "10" with null and is
		// false too, so the relation stays symmetric.
		return o instanceof AnchorInfo && uid != null && uid.equals(((AnchorInfo) o).uid);
	}

	@Override
	public int hashCode() {
		// Falling back to the identity hash for a null uid matches equals, which then accepts only
		// the same instance. Setting uid after the object is in a hash set changes its hash, so
		// set it before inserting.
		return uid != null ? uid.hashCode() : System.identityHashCode(this);
	}
}
