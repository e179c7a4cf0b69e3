/*
 * Turns an error code, with or without a server message, into a toast. The three public methods
 * decide which text wins, getMessage maps known codes to fixed texts, and show drops the toast
 * when there is no context.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.common.util.ToastUtil;

/**
 * 把服务器或登录流程返回的错误码提示给用户。
 */
public class ErrorCode {

    /** 只有错误码时，提示该码的说明 */
    public static void showError(Activity activity, int code) {
        show(activity, getMessage(code));
    }

    /** 提示服务器给的信息，没有时提示该码的说明 */
    public static void showErrorWithMessage(Activity activity, int code, String message) {
        show(activity, TextUtils.isEmpty(message) ? getMessage(code) : message);
    }

    /** 提示服务器给的信息；没有时用 defaultMessage，再没有时用该码的说明 */
    public static void showMessage(Context context, int code, String message, String defaultMessage) {
        // The order is message, then defaultMessage, then the code's text; null and empty strings
        // both count as absent.
        if (!TextUtils.isEmpty(message)) {
            show(context, message);
        } else if (!TextUtils.isEmpty(defaultMessage)) {
            show(context, defaultMessage);
        } else {
            show(context, getMessage(code));
        }
    }

    private static String getMessage(int code) {
        switch (code) {
            case 4101:
                return "登录已过期，请重新登录";
            case 4301:
                return "余额不足，请先充值";
            case 4302:
                return "请先登录";
            case 4303:
                return "用户不存在";
            case 4304:
                return "密码错误";
            case 4305:
                return "该帐号已被注册";
            // The validator's local codes share this table with the server codes, so a failed
            // input check is shown the same way as a server error.
            case AccountValidator.CODE_EMPTY_ACCOUNT:
                return "请输入帐号";
            case AccountValidator.CODE_EMPTY_PASSWORD:
                return "请输入密码";
            case AccountValidator.CODE_PASSWORD_LENGTH:
                return "密码长度为6-16位";
            case 4401:
                return "您已被拉黑";
            case 4402:
                return "您已在房间中";
            case 4403:
                return "该用户不是主播";
            default:
                // Unknown codes get a generic text with the code in parentheses at the end; for
                // example, 5000 ends in "（5000）".
                return "操作失败，请稍后重试（" + code + "）";
        }
    }

    private static void show(Context context, String message) {
        // With a null context nothing is shown and no exception is thrown.
        if (context != null) {
            ToastUtil.show(context, message);
        }
    }
}
