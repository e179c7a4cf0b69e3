// Stand-in for Alibaba's user-feedback SDK: keeps the app context it is given; there is no
// feedback service here, so opening the feedback page shows nothing.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

public class FeedbackAPI {

    public static Context mContext;

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey) {
        mContext = application;
    }

    public static void openFeedbackActivity() {
    }

    public static void cleanActivity() {
    }
}
