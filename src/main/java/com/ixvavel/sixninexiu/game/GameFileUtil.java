/*
 * Maps a download url's last path segment to a file in the game folder on external storage.
 */
package com.ixvavel.sixninexiu.game;

import android.os.Environment;

/**
 * 游戏安装包的缓存位置：外部存储的 /NineShowGame 下，文件名取下载地址的最后一段。
 */
public class GameFileUtil {

	public static String getApkLocalPath(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		return Environment.getExternalStorageDirectory() + "/NineShowGame/" + name;
	}
}
