/*
 * Two static helpers: a dimension resource turned into whole pixels through the activity's
 * resources, and a visibility check on a view that may be null.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;

/**
 * 尺寸与视图状态
 */
public class DimenUtil {

	/**
	 * 尺寸资源的像素值
	 */
	public static int getDimen(Activity activity, int dimenRes) {
		return activity.getResources().getDimensionPixelSize(dimenRes);
	}

	/**
	 * 视图存在且可见
	 */
	public static boolean isShown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
