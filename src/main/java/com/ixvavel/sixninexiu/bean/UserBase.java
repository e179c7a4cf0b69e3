/*
 * Serializable profile of one user, used by the ranking, room-user, manager and love-fan beans in
 * this package: identity and login fields, balances, levels, status flags, stealth data, badges
 * and sign-in data. Most fields have a getter and setter, while username, third, stealthCard,
 * guardId, guardLevel and loveLevel can only be read. Two constructors exist, an empty one and one
 * that sets only uid and nickname.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserBase implements Serializable {

	/**
	 * Changing this id makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * uid is a long here, while GameUserInfo and SoundsRoomRankInfo keep uid as a String, so
	 * moving ids between them needs explicit conversion.
	 */
	private long uid;
	private String nickname;
	private String token;
	private String username;
	private String third;
	private String accountid;
	private String phone;
	private int sex;
	private String rid;
	/**
	 * headimage120 and avatarUrl120 are stored independently; setting one leaves the other
	 * untouched.
	 */
	private String headimage120;
	private String avatarUrl120;
	/**
	 * Balances are longs, so amounts beyond the int range of about 2.1 billion still fit.
	 */
	private long money;
	private long tokencoin;
	private long wealth;
	private int wealthlevel;
	/**
	 * wealthlevel and nextlevelvalues are separate fields; nothing here recomputes a level from
	 * wealth.
	 */
	private long nextlevelvalues;
	/**
	 * credit is a String, unlike the numeric levels around it.
	 */
	private String credit;
	private int is_anchor;
	private int vipId;
	private int viplevel;
	private int isCharge; // 0 未充值
	private int isCert; // 1 已认证
	private int stealthState; // 隐身状态
	private long stealthDueTime; // 隐身卡到期时间（Unix 秒）
	private int stealthCard;
	private int managerLevel;
	private int dan;
	private int grade;
	private int guardId;
	private int guardLevel;
	private int loveLevel;
	private long totalprice;
	private int star;
	private String familyBadge;
	private int memberType;
	private int os;
	private boolean robot;
	private List<TaskBadge> taskBadge;
	private int unRead;
	/**
	 * Public with no accessor, so code reads and writes it directly; it stays null until assigned.
	 */
	public SignDataNew mSignDataNew;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Replaces the token in place; every holder of this same object sees the new value.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public String getThird() {
		return third;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getHeadimage120() {
		return headimage120;
	}

	public void setHeadimage120(String headimage120) {
		this.headimage120 = headimage120;
	}

	public String getAvatarUrl120() {
		return avatarUrl120;
	}

	public void setAvatarUrl120(String avatarUrl120) {
		this.avatarUrl120 = avatarUrl120;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getTokencoin() {
		return tokencoin;
	}

	public void setTokencoin(long tokencoin) {
		this.tokencoin = tokencoin;
	}

	public long getWealth() {
		return wealth;
	}

	public void setWealth(long wealth) {
		this.wealth = wealth;
	}

	public int getWealthlevel() {
		return wealthlevel;
	}

	public void setWealthlevel(int wealthlevel) {
		this.wealthlevel = wealthlevel;
	}

	public long getNextlevelvalues() {
		return nextlevelvalues;
	}

	public void setNextlevelvalues(long nextlevelvalues) {
		this.nextlevelvalues = nextlevelvalues;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public int getIs_anchor() {
		return is_anchor;
	}

	public void setIs_anchor(int is_anchor) {
		this.is_anchor = is_anchor;
	}

	public int getVipId() {
		return vipId;
	}

	public void setVipId(int vipId) {
		this.vipId = vipId;
	}

	public int getViplevel() {
		return viplevel;
	}

	public void setViplevel(int viplevel) {
		this.viplevel = viplevel;
	}

	public int getIsCharge() {
		return isCharge;
	}

	public void setIsCharge(int isCharge) {
		this.isCharge = isCharge;
	}

	public int getIsCert() {
		return isCert;
	}

	public void setIsCert(int isCert) {
		this.isCert = isCert;
	}

	public int getStealthState() {
		return stealthState;
	}

	public void setStealthState(int stealthState) {
		this.stealthState = stealthState;
	}

	public long getStealthDueTime() {
		return stealthDueTime;
	}

	/**
	 * To compare with System.currentTimeMillis(), multiply by 1000L; the long type keeps that
	 * product from overflowing.
	 */
	public void setStealthDueTime(long stealthDueTime) {
		this.stealthDueTime = stealthDueTime;
	}

	public int getStealthCard() {
		return stealthCard;
	}

	public int getManagerLevel() {
		return managerLevel;
	}

	public void setManagerLevel(int managerLevel) {
		this.managerLevel = managerLevel;
	}

	public int getDan() {
		return dan;
	}

	public void setDan(int dan) {
		this.dan = dan;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getGuardId() {
		return guardId;
	}

	public int getGuardLevel() {
		return guardLevel;
	}

	public int getLoveLevel() {
		return loveLevel;
	}

	public long getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(long totalprice) {
		this.totalprice = totalprice;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setFamilyBadge(String familyBadge) {
		this.familyBadge = familyBadge;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public void setRobot(boolean robot) {
		this.robot = robot;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setTaskBadge(List<TaskBadge> taskBadge) {
		this.taskBadge = taskBadge;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	/**
	 * Leaves every field at its default: 0, false or null.
	 */
	public UserBase() {
	}

	/**
	 * Sets only uid and nickname; e.g. new UserBase(5, "a") has money 0, token null and
	 * mSignDataNew null.
	 */
	public UserBase(long uid, String nickname) {
		this.uid = uid;
		this.nickname = nickname;
	}
}
