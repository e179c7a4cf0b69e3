/*
 * Stops a view's running view animation and puts it back to full opacity, scale 1 and no
 * translation; a null view is ignored.
 */
package com.ixvavel.sixninexiu.common.util;

import android.view.View;

/**
 * 视图小工具
 */
public class ViewHelper {

	/**
	 * 停掉按钮上的提示动画，恢复原来的大小、位置和透明度
	 */
	public static void resetView(View view) {
		if (view == null) {
			return;
		}
		// clearAnimation only stops an Animation set on the view, so the property values are reset
		// one by one after it.
		view.clearAnimation();
		view.setAlpha(1.0f);
		view.setScaleX(1.0f);
		view.setScaleY(1.0f);
		view.setTranslationX(0f);
		view.setTranslationY(0f);
	}
}
