// Stand-in for Umeng social's UMShareAPI (sign-in through QQ, WeChat, Sina): no platform app is
// here, so a sign-in is cancelled unless a test's own setUser call gave that platform a user.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> users =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For a test: the user who signs in on this platform (uid null: nobody signs in). */
    public static void setUser(SHARE_MEDIA platform, String uid, String accessToken, String name) {
        synchronized (users) {
            if (uid == null) {
                users.remove(platform);
            } else {
                Map<String, String> user = new HashMap<String, String>();
                user.put("uid", uid);
                user.put("access_token", accessToken);
                user.put("name", name);
                users.put(platform, user);
            }
        }
    }

    /** Signs in on the platform and answers the listener on the main thread. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> user;
        synchronized (users) {
            Map<String, String> set = users.get(platform);
            user = set == null ? null : new HashMap<String, String>(set);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (user == null) {
                    listener.onCancel(platform);
                } else {
                    listener.onComplete(platform, user);
                }
            }
        });
    }

    /** Sign-in answers without a platform screen, so there is no result to take here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
