// Stand-in for Umeng social's internal log class d (a(tag, msg)): writes to the Android log.
package com.umeng.socialize.utils;

import android.util.Log;

public class d {

    private d() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
