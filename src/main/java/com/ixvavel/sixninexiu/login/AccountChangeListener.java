/*
 * Single-method callback that is told when the account state changes.
 */
package com.ixvavel.sixninexiu.login;

/**
 * 登录状态或当前用户变化（登录、退出、资料保存）时由 AccountManager 回调。
 */
public interface AccountChangeListener {

    void onAccountChanged();
}
