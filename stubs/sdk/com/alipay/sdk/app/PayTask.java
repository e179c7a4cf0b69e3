// Stand-in for the Alipay SDK's pay task (billing): Alipay is not here, so every payment answers
// cancelled and nothing is ever paid; only a test's own call to setResult hands back another result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String result;

    public PayTask(Activity activity) {
    }

    /** For a test: the result string the next payments hand back (null: cancelled). */
    public static void setResult(String resultString) {
        result = resultString;
    }

    /** Pays the order, blocking until an answer: cancelled unless a test set a result string. */
    public String pay(String orderInfo, boolean showLoading) {
        String set = result;
        return set != null ? set : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
