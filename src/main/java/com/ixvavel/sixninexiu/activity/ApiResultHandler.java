/*
 * Callers pass an anonymous subclass to a SignedHttpClient request and implement onResult for the
 * success case. Both callbacks dismiss the dialog first, so it closes however the request ends.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Activity;
import android.app.Dialog;

import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.login.ErrorCode;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号设置各页的 {code, message, data} 响应：先关掉等待框（可为 null），code 为 200 时交给
 * onResult，否则提示服务器的信息；请求失败时提示网络错误。
 */
abstract class ApiResultHandler extends TextHttpResponseHandler {
    private final Activity activity;
    private final Dialog dialog;

    ApiResultHandler(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    abstract void onResult(JSONObject json);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        dismiss();
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            ToastUtil.show(activity, "数据解析异常，请重试");
            return;
        }
        // A missing code reads as 0 through optInt, which takes the error branch.
        if (json.optInt("code") == 200) {
            onResult(json);
        } else {
            ErrorCode.showErrorWithMessage(activity, json.optInt("code"), json.optString("message"));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        dismiss();
        ToastUtil.show(activity, "网络连接失败，请检查网络");
    }

    private void dismiss() {
        // Dismissal is skipped once the activity is finishing, when its window may already be
        // going away.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
