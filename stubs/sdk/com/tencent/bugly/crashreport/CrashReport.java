// Stand-in for Tencent Bugly's crash reporter (analytics): records and sends nothing.
package com.tencent.bugly.crashreport;

public class CrashReport {

    private CrashReport() {
    }

    public static void postCatchedException(Throwable throwable) {
    }
}
