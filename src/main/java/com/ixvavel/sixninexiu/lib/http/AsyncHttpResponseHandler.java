package com.ixvavel.sixninexiu.lib.http;

import android.os.Handler;

import org.apache.http.Header;

/**
 * 回调的共同父类。AsyncHttpClient 在工作线程上拿到结果后交给 sendResult，
 * 子类决定在工作线程上做什么（解析），再把回调 post 到主线程。
 */
public abstract class AsyncHttpResponseHandler {

    /** 请求发出前，在主线程回调 */
    public void onStart() {
    }

    /**
     * 在工作线程上调用。statusCode 为 0 表示没有拿到响应（网络错误）；error 为 null 表示 2xx 成功。
     */
    abstract void sendResult(Handler mainHandler, int statusCode, Header[] headers, String responseString,
                             Throwable error);
}
