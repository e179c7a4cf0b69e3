/*
 * The constructor restores the saved user JSON and the login flag, and the class then keeps both
 * in step with the static NineShowApplication.mUserBase. updateState recomputes the static
 * isLoggedIn after each change, and it is true only when the flag is set and a user exists.
 * setLogin and saveUserInfo also notify the registered AccountChangeListeners, while updateToken
 * and onAppExit only save. Any other code that writes mUserBase changes the same user this class
 * reads.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.login.AccountChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理：登录状态、当前用户（NineShowApplication.mUserBase）及其 token，
 * 保存在 SharedPreferences 里，下次启动时恢复。
 */
public class AccountManager {

    private static final String PREFS_NAME = "account";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN = "login";

    /** 已登录且有当前用户 */
    public static boolean isLoggedIn;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final List<AccountChangeListener> listeners = new ArrayList<AccountChangeListener>();
    private boolean login;
    private boolean loginPending;

    /** 读出上次保存的用户和登录状态 */
    public AccountManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER, null);
        // Cleared first, so a missing or unreadable saved user leaves no earlier user behind.
        NineShowApplication.mUserBase = null;
        if (json != null) {
            try {
                NineShowApplication.mUserBase = gson.fromJson(json, UserBase.class);
            } catch (JsonSyntaxException e) {
                // Corrupt JSON is removed from the prefs so the next start does not fail on it
                // again; the user stays null.
                prefs.edit().remove(KEY_USER).apply();
            }
        }
        // Read after the user so updateState sees both values; a saved login flag with no readable
        // user still gives isLoggedIn false.
        login = prefs.getBoolean(KEY_LOGIN, false);
        updateState();
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean hasUserBase() {
        return NineShowApplication.mUserBase != null;
    }

    /** 当前用户已绑定手机号 */
    public boolean isBindingMobile() {
        return NineShowApplication.mUserBase != null && !TextUtils.isEmpty(NineShowApplication.mUserBase.getPhone());
    }

    public void setLogin(boolean login) {
        this.login = login;
        // The flag is saved even when no user is set; isLoggedIn becomes true once saveUserInfo
        // supplies one.
        prefs.edit().putBoolean(KEY_LOGIN, login).apply();
        updateState();
        notifyListeners();
    }

    /** 一次登录请求进行中 */
    public void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    /** 设为当前用户并保存；null 清除保存的用户 */
    public void saveUserInfo(UserBase user) {
        // The shared user is replaced first, so writeUser and updateState both work on the new
        // value.
        NineShowApplication.mUserBase = user;
        writeUser();
        updateState();
        notifyListeners();
    }

    /** 服务器换发的 token（code 4101）：写进当前用户并保存 */
    public void updateToken(String token) {
        // With no current user the token is dropped, nothing is saved and getToken keeps returning
        // null; listeners are not notified either way.
        if (NineShowApplication.mUserBase != null) {
            NineShowApplication.mUserBase.setToken(token);
            writeUser();
        }
    }

    /** 当前用户的 token，没有用户时为 null */
    public String getToken() {
        return NineShowApplication.mUserBase != null ? NineShowApplication.mUserBase.getToken() : null;
    }

    /** 退出应用：保存当前用户，下次启动恢复 */
    public void onAppExit() {
        loginPending = false;
        // Rewrites the current user so in-memory changes, such as a new token, reach disk; with no
        // user, the saved entry is removed.
        writeUser();
    }

    public void addListener(AccountChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountChangeListener listener) {
        listeners.remove(listener);
    }

    private void writeUser() {
        UserBase user = NineShowApplication.mUserBase;
        if (user == null) {
            prefs.edit().remove(KEY_USER).apply();
        } else {
            // Gson serializes the whole UserBase, token included, into one string under the user
            // key.
            prefs.edit().putString(KEY_USER, gson.toJson(user)).apply();
        }
    }

    private void updateState() {
        isLoggedIn = login && NineShowApplication.mUserBase != null;
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener can add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (AccountChangeListener listener : new ArrayList<AccountChangeListener>(listeners)) {
            listener.onAccountChanged();
        }
    }
}
