// Stand-in for Umeng analytics' MobclickAgent (page start/end, resume/pause, events): records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method has an empty body, unlike Umeng, which sends these events.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
