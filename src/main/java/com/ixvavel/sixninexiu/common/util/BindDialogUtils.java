/*
 * Shows a two-button prompt asking a user who registered in one tap to set an account and
 * password; confirming opens ChangeAccountActivity. The instance keeps its last dialog so that
 * prompts do not stack.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvavel.sixninexiu.activity.ChangeAccountActivity;

/**
 * 一键注册、还没设置密码的用户的提示框：去设置帐号和密码（ChangeAccountActivity），或以后再说。
 * 同一个实例的提示框正在显示时不再弹第二个。
 */
public class BindDialogUtils {

    private AlertDialog dialog;

    public void showBindDialog(final Activity activity) {
        // Does nothing for a missing or finishing activity, or while this instance's previous
        // prompt is still on screen.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("设置帐号")
                .setMessage("您的帐号是一键注册的，为了帐号安全，请设置帐号和密码，之后才能退出登录或在其他手机上登录。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.startActivity(new Intent(activity, ChangeAccountActivity.class));
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        dialog.show();
    }
}
