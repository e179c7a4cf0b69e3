// Stand-in for Umeng social's log class Log (d(tag, msg)): writes to the Android log.
package com.umeng.socialize.utils;

public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
