/*
 * Starts an authorization through the Umeng share API for one platform and turns the listener's
 * result into a call on OAuthCallback. A completed result is routed by platform to the SINA, QQ or
 * WEIXIN method with the uid, access_token and name values. Any error, cancellation or other
 * platform ends in onCancel().
 */
package com.ixvavel.sixninexiu.login;

import android.app.Activity;

import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 经友盟授权 QQ、微信、新浪微博帐号，取得平台上的用户 id、access token 和昵称，
 * 按平台交给 OAuthCallback 的对应方法；取消或失败时回调 onCancel()。
 */
public class ThirdPartyLogin {

    /**
     * Cancel, error and unsupported platform all arrive as onCancel(), so an implementation cannot
     * tell them apart.
     */
    public interface OAuthCallback {
        void sinaCallBack(String uid, String token, String nickName);

        void qqCallBack(String uid, String token, String nickName);

        void wxLoginCallBack(String uid, String token, String nickName);

        void onCancel();
    }

    public static void startOAuth(UMShareAPI shareAPI, final Activity activity, SHARE_MEDIA platform,
                                  final OAuthCallback callback) {
        shareAPI.getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, Map<String, String> data) {
                // A missing key yields null, which is passed on to the callback unchanged.
                String uid = data.get("uid");
                String token = data.get("access_token");
                String nickName = data.get("name");
                switch (media) {
                    case SINA:
                        callback.sinaCallBack(uid, token, nickName);
                        break;
                    case QQ:
                        callback.qqCallBack(uid, token, nickName);
                        break;
                    case WEIXIN:
                        callback.wxLoginCallBack(uid, token, nickName);
                        break;
                    // A platform outside these three has no callback method of its own, so it is
                    // reported as a cancellation.
                    default:
                        callback.onCancel();
                        break;
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                // Error and cancel differ only in the toast text, and the callback receives no
                // cause.
                ToastUtil.show(activity, "授权失败");
                callback.onCancel();
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                ToastUtil.show(activity, "授权已取消");
                callback.onCancel();
            }
        });
    }
}
