/*
 * Describes one anchor on a microphone in a deluxe room: user, room and account ids, profile,
 * credit, wealth, role flags, os and two video values. The flags are stored as strings and matched
 * against codes such as "2" and "1" (see the field notes), so checks must use string equality
 * rather than numeric comparison. Only the manager level, mic order, follow state, is_love and the
 * visibility flag have setters, which lets callers update these in place without rebuilding the
 * object.
 */
package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房麦上主播
 */
public class DeluxeRoomAnchorInfo {

	private String uid;
	private String rid;
	private String nickname;
	private String headimage;
	private String accountid;
	private String credit;
	private String wealth;
	private String identity; // "2" 主播
	private String os;
	private String managerlevel; // "1" 管理
	private String mic; // 麦序
	private String isfollow; // "1" 已关注
	private int is_love;
	private String video_flow;
	private String video_linedown;
	/**
	 * visiable defaults to false until it is set.
	 */
	private boolean visiable;

	public String getUid() {
		return uid;
	}

	public String getRid() {
		return rid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getAccountid() {
		return accountid;
	}

	public String getCredit() {
		return credit;
	}

	public String getWealth() {
		return wealth;
	}

	public String getIdentity() {
		return identity;
	}

	public String getOs() {
		return os;
	}

	public String getManagerlevel() {
		return managerlevel;
	}

	public void setManagerlevel(String managerlevel) {
		this.managerlevel = managerlevel;
	}

	public String getMic() {
		return mic;
	}

	public void setMic(String mic) {
		this.mic = mic;
	}

	public String getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}

	public int getIs_love() {
		return is_love;
	}

	public void setIs_love(int is_love) {
		this.is_love = is_love;
	}

	public String getVideo_flow() {
		return video_flow;
	}

	public String getVideo_linedown() {
		return video_linedown;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}
}
