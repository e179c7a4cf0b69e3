/*
 * Two static helpers that move the user to another screen: straight to the login activity, or to
 * the payment activity after a recharge prompt is confirmed.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

/**
 * 服务器答 4301（九币余额不足）或本地算出余额不够时的提示
 */
public class LoginUtil {

	/**
	 * 未登录（服务器答 4255）时打开登录页
	 */
	public static void startLogin(Activity activity) {
		if (activity == null) {
			return;
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 余额不足，提示去充值；确定打开充值页
	 */
	public static void showRechargeDialog(final Activity activity) {
		// A finishing activity cannot show a dialog window, so the prompt is skipped in that case.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage("您的九币余额不足，是否立即充值？")
				.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's own activity launches the payment screen; 取消 only closes
						// the dialog.
						activity.startActivity(new Intent(activity, ZhifuActivity.class));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
