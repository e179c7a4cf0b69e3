/*
 * Reports whether the chat page is taking input by combining a soft-keyboard check with the host's
 * input-panel state. It closes both together and passes the chosen chat target on to the host.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * 聊天页（LiveChatFragment）的输入状态：软键盘是否为聊天页打开着，聊天页上选中的说话对象交给房间。
 */
public class ChatInputManager {
    private final Activity activity;
    private final View rootView;
    private final FaceHost host;
    private UserBase chatTarget;

    public ChatInputManager(Activity activity, View rootView, FaceHost host) {
        this.activity = activity;
        this.rootView = rootView;
        this.host = host;
    }

    /** 软键盘开着 */
    public boolean isSoftInputShown() {
        if (activity == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive alone is broad, so a focused view is also required. The result is an estimate
        // of keyboard visibility, not a direct query.
        return imm != null && imm.isActive() && activity.getCurrentFocus() != null;
    }

    /** 聊天页的输入正在进行（键盘或房间的输入面板开着） */
    public boolean isShowing() {
        return isSoftInputShown() || (host != null && host.isInputPanelOpen());
    }

    public void hide() {
        if (activity != null) {
            CommonUtils.hideSoftInput(activity);
        }
        if (host != null) {
            host.closeInputPanel();
        }
    }

    /** 聊天页上选中的说话对象 */
    public void setChatTarget(UserBase user) {
        chatTarget = user;
        // A null user clears the local field but leaves the host's chat user unchanged.
        if (host != null && user != null) {
            host.setChatUser(user);
        }
    }
}
