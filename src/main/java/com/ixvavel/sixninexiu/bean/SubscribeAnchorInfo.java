/*
 * Describes one followed anchor as a mutable Serializable bean. Ids, level, status and viewer
 * count are held as Strings, so callers compare them with equals, for example
 * "1".equals(getStatus()) for a live anchor. Without an equals override, two entries for the same
 * rid compare equal only when they are the same object.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * 已关注主播信息实体类
 */
public class SubscribeAnchorInfo implements Serializable {
	private String followuid;// 已关注主播uid
	private String headimage;// 已关注主播头像
	private String nickname;// 已关注主播昵称
	private String creditlevel;// 等级
	private String status;// 是否开播状态 1表示开播 2表示正在播放回放 否则未开播
	private String rid;// 房间id
	private int roomType;//直播状态 
	private String video_flow;
	private String video_domain;
	
	//是否关注：失败：2011 已经关注过了 失败：2010 没有该收藏记录 成功：2004
	private int is_love;

	/**
	 * Holds an int result code rather than a yes/no flag. Zero, its value before setIs_love is
	 * called, matches none of the listed codes.
	 */
	public int getIs_love() {
		return is_love;
	}

	public void setIs_love(int is_love) {
		this.is_love = is_love;
	}

	public String getVideo_flow() {
		return video_flow;
	}

	public void setVideo_flow(String video_flow) {
		this.video_flow = video_flow;
	}

	public String getVideo_domain() {
		return video_domain;
	}

	public void setVideo_domain(String video_domain) {
		this.video_domain = video_domain;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public String getFollowuid() {
		return followuid;
	}

	public void setFollowuid(String followuid) {
		this.followuid = followuid;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreditlevel() {
		return creditlevel;
	}

	public void setCreditlevel(String creditlevel) {
		this.creditlevel = creditlevel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getUsercount() {
		return usercount;
	}

	public void setUsercount(String usercount) {
		this.usercount = usercount;
	}

	/**
	 * Declared after its accessors and kept as a String, unlike the int usercount in RoomInfo.
	 */
	private String usercount;// 人数

	/**
	 * A fixed version id keeps serialized forms readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

}
