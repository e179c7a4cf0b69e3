/*
 * Runs Baidu authorization for an activity and reports back through BaiduLoginCallback. On
 * completion it reads the user fields from the returned Bundle and then calls dialogDismiss; on
 * cancel it shows a toast and then calls dialogDismiss. Each login call creates a new Baidu
 * client.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.api.Baidu;
import com.ixvavel.sixninexiu.common.util.ToastUtil;

/**
 * 百度帐号登录：经百度授权取得用户 id、access token、昵称和头像，交给 baiduLoginCallBack；
 * 授权结束（成功或取消）后回调 dialogDismiss()。
 */
public class BaiduLogin {

    public interface BaiduLoginCallback {
        /** 授权成功：百度用户 id、access token、昵称、头像地址 */
        void baiduLoginCallBack(String uid, String accessToken, String nickName, String imgUrl);

        /** 授权界面关闭（成功、取消或失败之后） */
        void dialogDismiss();
    }

    /**
     * The activity hosts the authorization UI and is also the context for the cancel toast.
     */
    private final Activity activity;

    private BaiduLogin(Activity activity) {
        this.activity = activity;
    }

    public static BaiduLogin newInstance(Activity activity) {
        return new BaiduLogin(activity);
    }

    public void login(final BaiduLoginCallback callback) {
        new Baidu().authorize(activity, new Baidu.AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // Values are read from the Bundle keys uid, access_token, uname and portrait; a
                // missing key gives null.
                callback.baiduLoginCallBack(values.getString("uid"), values.getString("access_token"),
                        values.getString("uname"), values.getString("portrait"));
                // dialogDismiss follows on both paths, so the caller can always close its loading
                // dialog here.
                callback.dialogDismiss();
            }

            @Override
            public void onCancel() {
                ToastUtil.show(activity, "授权已取消");
                callback.dialogDismiss();
            }
        });
    }
}
