/*
 * Routes the room's broadcast and bullet entries. Mode 5 hands off to a BulletManager that is
 * created on first use and kept for later calls. Mode 4 shows this class's own input dialog and
 * sends the text as message 12. Any other mode does nothing. The broadcast dialog is kept so that
 * release can close it.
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
 * 房间"更多"里的广播和弹幕：广播（show(4)）以消息 12 发到全站，弹幕（show(5)）由 BulletManager 以消息 13 发到房间。
 */
public class BroadcastHelper {
    private static final int MODE_BROADCAST = 4;
    private static final int MODE_BULLET = 5;
    private static final int MSG_BROADCAST = 12;

    private final FaceHost host;
    private final String roomId;
    private BulletManager bulletManager;
    private AlertDialog dialog;

    public BroadcastHelper(FaceHost host, String roomId) {
        this.host = host;
        this.roomId = roomId;
    }

    public void show(int mode) {
        if (mode == MODE_BULLET) {
            if (bulletManager == null) {
                bulletManager = new BulletManager(host);
            }
            bulletManager.show();
            return;
        }
        if (mode != MODE_BROADCAST) {
            return;
        }
        final Activity activity = host == null ? null : host.getHostActivity();
        if (activity == null) {
            return;
        }
        // A logged-out user gets the login prompt instead of the input dialog.
        final UserBase self = NineShowApplication.mUserBase;
        if (self == null) {
            CommonUtils.showLoginDialog(activity, activity.getString(R.string.live_login_broadcast));
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("发条广播吧");
        dialog = new AlertDialog.Builder(activity).setTitle("广播").setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String content = input.getText().toString().trim();
                        // The input is trimmed first, so a message of only spaces counts as empty.
                        // The dialog still closes, because an AlertDialog button dismisses it.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.show(activity, "发送内容不能为空");
                            return;
                        }
                        try {
                            // Addressed to a UserBase with uid 0 named 所有人, the same all-users
                            // target that BulletManager uses.
                            LiveChatManager.getInstance().sendChatMessage(MSG_BROADCAST, self, new UserBase(0L, "所有人"),
                                    -1, content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    public void release() {
        // Only the broadcast dialog is tracked. The bullet dialog is not stored anywhere, so
        // release leaves it open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
