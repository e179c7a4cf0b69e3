package com.ixvavel.sixninexiu.constant;

/**
 * CommonUtils 对话框的种类（决定标题）
 */
public class AppConstants {

	/** 普通确认 */
	public static final int DIALOG_TYPE_CONFIRM = 1;
	/** 退出（应用或直播） */
	public static final int DIALOG_EXIT = 2;
	/** 踢出家族 */
	public static final int KICK_OUT_DIALOG = 4;
	/** 转让族长 */
	public static final int TRANSFER_LEADER_DIALOG = 5;
}
