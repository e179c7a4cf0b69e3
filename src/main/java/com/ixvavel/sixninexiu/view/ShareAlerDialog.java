/*
 * A plain Dialog built with a caller-supplied theme, adding no behavior of its own.
 */
package com.ixvavel.sixninexiu.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 分享面板对话框：调用方 show() 后把分享布局放进它的 Window。
 */
public class ShareAlerDialog extends Dialog {

    public ShareAlerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
