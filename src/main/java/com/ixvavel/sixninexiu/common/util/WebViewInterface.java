/*
 * Bridges script calls from a web page to the hosting screen. getUserInfo answers at once, on the
 * calling thread, with the HtmlUserInfo as JSON. The other four methods post to a main-looper
 * Handler and call their callback there, skipping it when it is null. urlCallback and
 * shareCallback are fixed at construction. jsCallBack can be set or replaced later, and each
 * posted task reads it only when it runs.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;

/**
 * 直播间活动网页的 JS 接口（网页里名为 myFun）：网页取用户信息、打开链接、分享、改背景、关闭。
 * 网页的调用在 JS 线程上到来，回调转到主线程。
 */
public class WebViewInterface {

    public interface UrlCallback {
        void getUrl(String url);
    }

    public interface ShareCallback {
        /** 分享内容（JSON，见 ShareAdvertise） */
        void shareWebview(String content);
    }

    public interface JsCallBack {
        void resetWebViewBackground();

        void closeWebViewPage();
    }

    private final Activity activity;
    private final String roomId;
    private final int pageType;
    private final HtmlUserInfo userInfo;
    private final UrlCallback urlCallback;
    private final ShareCallback shareCallback;
    private JsCallBack jsCallBack;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread the page's
     * call arrived on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param pageType 网页所在的页面（2 直播间）
     */
    public WebViewInterface(Activity activity, String roomId, int pageType, HtmlUserInfo userInfo,
            UrlCallback urlCallback, ShareCallback shareCallback) {
        this.activity = activity;
        this.roomId = roomId;
        this.pageType = pageType;
        this.userInfo = userInfo;
        this.urlCallback = urlCallback;
        this.shareCallback = shareCallback;
    }

    public void setJsCallBack(JsCallBack callBack) {
        jsCallBack = callBack;
    }

    /** 用户信息（JSON：rid，登录时还有 uid、nickname、token） */
    @JavascriptInterface
    public String getUserInfo() {
        // Serializes the object passed at construction on each call, so changes to its fields show
        // in the next reply.
        return new Gson().toJson(userInfo);
    }

    @JavascriptInterface
    public void openUrl(final String url) {
        // WebView delivers these calls off the main thread, so the callback is posted to the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (urlCallback != null) {
                    urlCallback.getUrl(url);
                }
            }
        });
    }

    @JavascriptInterface
    public void share(final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shareCallback != null) {
                    shareCallback.shareWebview(content);
                }
            }
        });
    }

    @JavascriptInterface
    public void resetBackground() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // jsCallBack is read when the task runs, so a callback set after the page called
                // still receives it.
                if (jsCallBack != null) {
                    jsCallBack.resetWebViewBackground();
                }
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jsCallBack != null) {
                    jsCallBack.closeWebViewPage();
                }
            }
        });
    }
}
