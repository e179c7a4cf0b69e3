/*
 * Checks the account first, then whether a password is present, then its length, and returns the
 * first failing code, or 200 when every check passes.
 */
package com.ixvavel.sixninexiu.login;

import android.text.TextUtils;

/**
 * 登录、注册前检查输入的帐号和密码。合格返回 200，否则返回错误码，交给 ErrorCode 提示。
 */
public class AccountValidator {

    /** 没有输入帐号 */
    public static final int CODE_EMPTY_ACCOUNT = 1001;
    /** 没有输入密码 */
    public static final int CODE_EMPTY_PASSWORD = 1002;
    /** 密码不是 6–16 位 */
    public static final int CODE_PASSWORD_LENGTH = 1003;

    public static int validateCredentials(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return CODE_EMPTY_ACCOUNT;
        }
        if (TextUtils.isEmpty(password)) {
            return CODE_EMPTY_PASSWORD;
        }
        // Both ends are inclusive and length counts Java chars: 6 and 16 pass, while "abc12" (5
        // chars) returns CODE_PASSWORD_LENGTH.
        if (password.length() < 6 || password.length() > 16) {
            return CODE_PASSWORD_LENGTH;
        }
        return 200;
    }
}
