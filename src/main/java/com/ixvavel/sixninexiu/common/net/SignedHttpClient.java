/*
 * Overrides the get and post overloads that take RequestParams, so each passes its params through
 * withToken before AsyncHttpClient sends them. withToken reads the current token from the
 * application's AccountManager; when there is no manager or the token is empty, the params go out
 * unchanged, possibly null.
 */
package com.ixvavel.sixninexiu.common.net;

import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

/**
 * 应用的 HTTP 客户端：有当前用户时给每个请求加上该用户的 token 参数
 * （AccountManager 中最新的 token，会覆盖调用方放入的旧值）。
 */
public class SignedHttpClient extends AsyncHttpClient {

    @Override
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        super.get(url, withToken(params), responseHandler);
    }

    @Override
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        super.post(url, withToken(params), responseHandler);
    }

    private static RequestParams withToken(RequestParams params) {
        String token = NineShowApplication.mAccountManager != null
                ? NineShowApplication.mAccountManager.getToken() : null;
        if (TextUtils.isEmpty(token)) {
            return params;
        }
        // A null params is replaced only when a token has to be added, so a request with no params
        // and no token stays null.
        if (params == null) {
            params = new RequestParams();
        }
        // params is modified in place, so the caller's RequestParams object also carries the token
        // afterwards.
        params.put("token", token);
        return params;
    }
}
