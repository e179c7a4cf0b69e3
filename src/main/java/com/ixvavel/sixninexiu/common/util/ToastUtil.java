/*
 * Shows short toasts through one shared Toast, so a new message cancels the one still visible.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.widget.Toast;

import com.ixvavel.sixninexiu.application.NineShowApplication;

/**
 * 弹出短提示。新的提示替换还在显示的上一条。
 */
public class ToastUtil {

	private static Toast toast;

	/**
	 * context 为空（页面已离开）时用应用的 context
	 */
	public static void show(Context context, String message) {
		if (context == null) {
			// Falls back to the application context; if that is also unset, nothing is shown.
			context = NineShowApplication.applicationContext;
		}
		if (context == null) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		// Built on the application context, so the kept Toast never holds on to an activity.
		toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
