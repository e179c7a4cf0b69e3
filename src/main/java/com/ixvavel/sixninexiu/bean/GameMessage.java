/*
 * A message from the game server, split into a head carrying the message id and a body describing
 * the round. The body holds a result code, the round status, the remaining time and a time string,
 * and the outer and inner ids and names. It also holds the winning users and, as the field note
 * marks for 102, the bets placed this round. Head and body are read through getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 游戏服务器消息
 */
public class GameMessage {

	private MsgHead msghead;
	private MsgBody msgbody;

	public MsgHead getMsghead() {
		return msghead;
	}

	public MsgBody getMsgbody() {
		return msgbody;
	}

	public static class MsgHead {

		private int msgid;

		public int getMsgid() {
			return msgid;
		}
	}

	public static class MsgBody {

		private int result; // 0 成功, 2 在其他地方登录
		private int status; // 1 下注, 2 开奖, 3 展示结果
		/**
		 * lessTime is an int; this class does not fix its unit.
		 */
		private int lessTime;
		private String time;
		private int outer_id;
		private String outer_name;
		private int inner_id;
		private String inner_name;
		private List<GameUserInfo> users; // 中奖用户
		private List<Bet> bets; // 本轮下注 (102)

		public int getResult() {
			return result;
		}

		public int getStatus() {
			return status;
		}

		public int getLessTime() {
			return lessTime;
		}

		public String getTime() {
			return time;
		}

		public int getOuter_id() {
			return outer_id;
		}

		public String getOuter_name() {
			return outer_name;
		}

		public int getInner_id() {
			return inner_id;
		}

		public String getInner_name() {
			return inner_name;
		}

		public List<GameUserInfo> getUsers() {
			return users;
		}

		public List<Bet> getBets() {
			return bets;
		}
	}

	/**
	 * 一注：生肖 id、名称、金额和下注的用户
	 */
	public static class Bet {

		private long uid;
		private String nickname;
		private int id;
		private String name;
		/**
		 * price is a long, so large bet amounts stay within range.
		 */
		private long price;

		public long getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public long getPrice() {
			return price;
		}
	}
}
