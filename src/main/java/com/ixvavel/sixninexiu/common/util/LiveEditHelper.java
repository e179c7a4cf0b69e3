/*
 * Shows a dialog for changing the logged-in user's nickname and sends the new name to the server.
 * On a success code it updates the in-memory user and saves it through the account manager. Each
 * show builds a new dialog on the host's activity. Dismissing it, by either button, broadcasts an
 * event through the app's EventBus. release dismisses any open dialog and drops the host, after
 * which show returns at once.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在直播间里修改昵称：输入新昵称，保存后房间和"我的"都用新昵称。
 */
public class LiveEditHelper {
    private static final String URL_MODIFY_NICKNAME = "http://api.liveshow.example/user/modifyNickname";

    /**
     * Cleared by release.
     */
    private FaceHost host;
    private AlertDialog dialog;

    public LiveEditHelper(FaceHost host) {
        this.host = host;
    }

    /**
     * @param mode 打开的地方：1 豪华房的更多功能，2 手机直播间的更多菜单
     */
    public void show(int mode) {
        // With no activity or no logged-in user there is nothing to edit.
        final Activity activity = host == null ? null : host.getHostActivity();
        if (activity == null || NineShowApplication.mUserBase == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("请输入新昵称");
        input.setText(NineShowApplication.mUserBase.getNickname());
        dialog = new AlertDialog.Builder(activity).setTitle("修改昵称").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text is trimmed, so "  abc " is saved as "abc" and input of only
                        // spaces counts as empty.
                        save(activity, input.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Runs on every dismissal, after 确定 as well as 取消.
                        EventBus.getInstance().sendBroadcast("action_show_background_view", 1048581, null);
                    }
                })
                .show();
    }

    private void save(final Activity activity, final String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(activity, "昵称不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("nickname", nickname);
        // The token is read from the current user at save time, not when the dialog opened.
        params.put("token", NineShowApplication.mUserBase.getToken());
        new SignedHttpClient().get(URL_MODIFY_NICKNAME, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Only code 200 counts as success. The user is checked again because the reply
                    // arrives asynchronously.
                    if (json.optInt("code") == 200 && NineShowApplication.mUserBase != null) {
                        NineShowApplication.mUserBase.setNickname(nickname);
                        NineShowApplication.mAccountManager.saveUserInfo(NineShowApplication.mUserBase);
                        ToastUtil.show(activity, "昵称修改成功");
                    } else {
                        String message = json.optString("message");
                        // The server's message is shown when present; otherwise a generic failure
                        // text is shown.
                        ToastUtil.show(activity, TextUtils.isEmpty(message) ? "昵称修改失败" : message);
                    }
                } catch (JSONException e) {
                    ToastUtil.show(activity, "数据解析异常，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every transport failure gets the same timeout toast, whatever the status code.
                ToastUtil.show(activity, "网络连接超时，请重试");
            }
        });
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // With host cleared, later show calls return early.
        dialog = null;
        host = null;
    }
}
