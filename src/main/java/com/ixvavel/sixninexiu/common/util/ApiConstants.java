/*
 * Holds the guard list URL and two arrays of drawable ids, built once when the class is
 * initialized by looking up names such as face_01 with getIdentifier. Each array's length comes
 * from the matching AppInitHelper name array, so the ids and the names line up by index.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;

import com.ixvavel.sixninexiu.application.NineShowApplication;

/**
 * 接口地址与表情图资源
 */
public class ApiConstants {

	/** 我守护的主播列表 */
	public static final String guardUrl = "http://api.liveshow.example/ucenter/my/myGuardAnchor";

	/** 普通表情图（drawable face_01…），与 AppInitHelper 的普通表情名一一对应 */
	public static final int[] faceResIds2 = faceDrawables("face_", AppInitHelper.COMMON_FACES.length);

	/** VIP 表情图（drawable face_vip_01…），与 VIP 表情名一一对应 */
	public static final int[] faceResIds3 = faceDrawables("face_vip_", AppInitHelper.VIP_FACES.length);

	/**
	 * 按序号找表情图；应用里没有这张图时为 0（表情只显示文字）
	 */
	private static int[] faceDrawables(String prefix, int count) {
		int[] ids = new int[count];
		Context context = NineShowApplication.applicationContext;
		// If the application context is not yet set when this class loads, every id stays 0 for
		// the life of the process, because the final arrays are built only once.
		if (context != null) {
			for (int i = 0; i < count; i++) {
				// Pads to two digits: i 0 gives face_01, i 8 gives face_09, and i 9 gives face_10.
				String name = prefix + (i < 9 ? "0" : "") + (i + 1);
				// getIdentifier returns 0 when no drawable has that name.
				ids[i] = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			}
		}
		return ids;
	}
}
