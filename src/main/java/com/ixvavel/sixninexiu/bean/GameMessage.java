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
		private int lessTime;
		private String time;
		private int outer_id;
		private String outer_name;
		private int inner_id;
		private String inner_name;
		private List<GameUserInfo> users; // 中奖用户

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
	}
}
