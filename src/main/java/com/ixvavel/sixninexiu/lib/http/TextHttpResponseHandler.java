/*
 * Passes the raw body through unchanged to the thread of mainHandler, choosing onSuccess or
 * onFailure by whether an error was given.
 */
package com.ixvavel.sixninexiu.lib.http;

import android.os.Handler;

import org.apache.http.Header;

/**
 * 以字符串（UTF-8）交付响应正文。2xx 走 onSuccess；非 2xx 或网络错误走 onFailure，
 * 两者都在主线程回调。
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    void sendResult(Handler mainHandler, final int statusCode, final Header[] headers, final String responseString,
                    final Throwable error) {
        // Nothing runs on the worker thread; the branch is taken inside the posted Runnable, so
        // both callbacks run on the thread of mainHandler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    onSuccess(statusCode, headers, responseString);
                } else {
                    onFailure(statusCode, headers, responseString, error);
                }
            }
        });
    }
}
