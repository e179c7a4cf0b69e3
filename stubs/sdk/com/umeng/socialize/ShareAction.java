// Stand-in for Umeng social's ShareAction: no platform app is here, so every share answers
// cancelled; the content it was given is kept.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike Umeng, no platform opens and the stored content goes nowhere; the listener is read
     * now, so a later setCallback changes nothing.
     */
    public void share() {
        final SHARE_MEDIA sharedOn = platform;
        final UMShareListener answer = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    answer.onCancel(sharedOn);
                }
            }
        });
    }
}
