/*
 * Shows a single-line input dialog and sends the trimmed text as bullet message 13 from the
 * logged-in user to everyone. A logged-out user is sent to the login prompt instead. Nothing is
 * kept once the dialog is shown.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;

import org.json.JSONException;

/**
 * 发弹幕：输入一句话，以弹幕（消息 13）发到房间。
 */
public class BulletManager {
    private static final int MSG_BULLET = 13;

    private final FaceHost host;

    public BulletManager(FaceHost host) {
        this.host = host;
    }

    public void show() {
        final Activity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        // The user is read when the dialog opens and captured, so the message goes out under that
        // user even if the login changes before Send is pressed.
        final UserBase self = NineShowApplication.mUserBase;
        if (self == null) {
            CommonUtils.showLoginDialog(activity, activity.getString(R.string.live_login_broadcast));
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("发条弹幕吧");
        new AlertDialog.Builder(activity).setTitle("弹幕").setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = input.getText().toString().trim();
                        // Input of only whitespace is refused with a toast, and the dialog still
                        // closes.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.show(activity, "发送内容不能为空");
                            return;
                        }
                        try {
                            LiveChatManager.getInstance().sendChatMessage(MSG_BULLET, self, new UserBase(0L, "所有人"),
                                    -1, content);
                        } catch (JSONException e) {
                            // A JSON failure is only logged; no toast is shown.
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
