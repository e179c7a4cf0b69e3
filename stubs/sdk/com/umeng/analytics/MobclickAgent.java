// Stand-in for Umeng analytics' MobclickAgent (page pause a / resume b): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
