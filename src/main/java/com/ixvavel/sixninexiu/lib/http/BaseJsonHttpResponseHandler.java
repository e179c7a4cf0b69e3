/*
 * Splits handling into a parse step on the worker thread and a callback step on the main thread.
 * sendResult runs parseResponse before posting, so the main thread only gets a ready value or an
 * exception. A 2xx body that fails to parse is reported through onFailure with a null
 * errorResponse, while a failed request still tries to parse its body as an error object.
 */
package com.ixvavel.sixninexiu.lib.http;

import android.os.Handler;

import org.apache.http.Header;

/**
 * 先在工作线程上用 parseResponse 把正文解析成 T，再在主线程回调 onSuccess / onFailure。
 * 2xx：parseResponse(正文, false)，它抛出异常时改走 onFailure(…, 异常, 正文, null)；
 * 非 2xx 或网络错误：有正文时 parseResponse(正文, true) 的结果（失败则 null）作为 errorResponse 交给 onFailure。
 */
public abstract class BaseJsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                   T errorResponse);

    protected abstract T parseResponse(String rawJsonData, boolean isFailure) throws Throwable;

    @Override
    void sendResult(Handler mainHandler, final int statusCode, final Header[] headers, final String responseString,
                    final Throwable error) {
        // A null error means a 2xx response, so the body is parsed as a normal result.
        if (error == null) {
            T parsed = null;
            Throwable parseError = null;
            try {
                parsed = parseResponse(responseString, false);
            } catch (Throwable t) {
                parseError = t;
            }
            final T response = parsed;
            final Throwable failure = parseError;
            // The results are first copied into final locals because the anonymous Runnable can
            // only capture final variables.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        onSuccess(statusCode, headers, responseString, response);
                    } else {
                        onFailure(statusCode, headers, failure, responseString, null);
                    }
                }
            });
        } else {
            T parsed = null;
            // With no body, such as statusCode 0 on a network error, parsing is skipped and
            // errorResponse stays null.
            if (responseString != null) {
                try {
                    parsed = parseResponse(responseString, true);
                } catch (Throwable ignored) {
                    // 错误正文不是期望的格式：errorResponse 为 null
                }
            }
            final T errorResponse = parsed;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, error, responseString, errorResponse);
                }
            });
        }
    }
}
