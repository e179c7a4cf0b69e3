/*
 * A serializable record of one game. It has ten private fields with getters but no setters or
 * assigning constructor, so nothing shown here writes the values. An instance can be passed on or
 * stored as a whole.
 */
package com.ixvavel.sixninexiu.game;

import java.io.Serializable;

/**
 * 游戏中心的一款游戏（插件 APK）：名称、说明、图标、下载地址、包名和启动页、版本、是否强制更新、
 * 进入所需的财富等级。
 */
public class Version implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String gameId;
	private String game_name;
	private String game_desc;
	private String icon_url;
	private String app_download_url;
	private String package_name;
	private String launch_activity_name;
	private int version_code;
	private int is_force_update; // 1 强制更新
	private int limitlevel; // 进入所需的财富等级

	public String getGameId() {
		return gameId;
	}

	public String getGame_name() {
		return game_name;
	}

	public String getGame_desc() {
		return game_desc;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getApp_download_url() {
		return app_download_url;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getLaunch_activity_name() {
		return launch_activity_name;
	}

	public int getVersion_code() {
		return version_code;
	}

	public int getIs_force_update() {
		return is_force_update;
	}

	public int getLimitlevel() {
		return limitlevel;
	}
}
