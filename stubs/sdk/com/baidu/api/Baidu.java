// Stand-in for Baidu's account sign-in (OAuth) SDK: no Baidu account screen is here, so a sign-in
// is cancelled unless a test's own setUser call gave a user.
package com.baidu.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Baidu {

    public interface AuthListener {
        /** values holds "uid", "access_token", "uname" and "portrait" of the signed-in user. */
        void onComplete(Bundle values);

        void onCancel();
    }

    private static Bundle user;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** For a test: the user who signs in (uid null: nobody signs in). */
    public static synchronized void setUser(String uid, String accessToken, String name) {
        if (uid == null) {
            user = null;
        } else {
            user = new Bundle();
            user.putString("uid", uid);
            user.putString("access_token", accessToken);
            user.putString("uname", name);
            user.putString("portrait", "");
        }
    }

    /** Signs in and answers the listener on the main thread. */
    public void authorize(Activity activity, final AuthListener listener) {
        final Bundle values;
        synchronized (Baidu.class) {
            values = user == null ? null : new Bundle(user);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (values == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(values);
                }
            }
        });
    }
}
