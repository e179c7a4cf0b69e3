package com.ixvavel.sixninexiu.login;

import android.app.Activity;

import com.ixvavel.sixninexiu.common.util.ToastUtil;

/**
 * 百度帐号登录。百度登录要百度的 SDK，本构建里没有它（也没有它的替身），
 * 所以 login 只提示不可用并回调 dialogDismiss()，不会回调 baiduLoginCallBack。
 */
public class BaiduLogin {

    public interface BaiduLoginCallback {
        /** 授权成功：百度用户 id、access token、昵称、头像地址 */
        void baiduLoginCallBack(String uid, String accessToken, String nickName, String imgUrl);

        /** 授权界面关闭（成功、取消或失败之后） */
        void dialogDismiss();
    }

    private final Activity activity;

    private BaiduLogin(Activity activity) {
        this.activity = activity;
    }

    public static BaiduLogin newInstance(Activity activity) {
        return new BaiduLogin(activity);
    }

    public void login(BaiduLoginCallback callback) {
        ToastUtil.show(activity, "暂不支持百度帐号登录");
        callback.dialogDismiss();
    }
}
