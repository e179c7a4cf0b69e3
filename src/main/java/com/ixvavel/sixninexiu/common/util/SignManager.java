/*
 * Sends the three daily check-in requests and hands the reply to a caller's callback. Each call
 * builds a fresh SignedHttpClient and a fresh Handler wrapping the callback. The Handler parses
 * the body with Gson into SignInfoNew. It reports onSuccess for any object that parses and
 * onFailure when parsing gives nothing or the request fails.
 */
package com.ixvavel.sixninexiu.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 每日签到的请求：取本月签到信息、今天签到、补签某一天。服务器返回 SignInfoNew
 * （data 为签到后的本月信息），交给 onSuccess（任何 code，由调用方判断）；请求失败或
 * 响应解析不了时回调 onFailure。回调在主线程。
 */
public class SignManager {

    private static final String URL_SIGN_INFO = "http://api.liveshow.example/sign/getSignInfo";
    private static final String URL_SIGN = "http://api.liveshow.example/sign/doSign";
    private static final String URL_MAKEUP_SIGN = "http://api.liveshow.example/sign/makeupSign";

    /**
     * Created eagerly; it keeps no per-request state, so one instance serves all callers.
     */
    private static final SignManager INSTANCE = new SignManager();

    public interface SignInfoCallback {
        void onSuccess(SignInfoNew info);

        void onFailure();
    }

    private SignManager() {
    }

    public static SignManager getInstance() {
        return INSTANCE;
    }

    public void fetchSignInfo(SignInfoCallback callback) {
        // Sent as a GET with no parameters, while the two sign requests below are POSTs.
        new SignedHttpClient().get(URL_SIGN_INFO, new RequestParams(), new Handler(callback));
    }

    /** 今天签到 */
    public void sign(SignInfoCallback callback) {
        new SignedHttpClient().post(URL_SIGN, new RequestParams(), new Handler(callback));
    }

    /** 补签本月的第 day 天 */
    public void makeupSign(int day, SignInfoCallback callback) {
        RequestParams params = new RequestParams();
        // day is passed through as given; no range check happens here.
        params.put("day", day);
        new SignedHttpClient().post(URL_MAKEUP_SIGN, params, new Handler(callback));
    }

    /**
     * One Handler per request, so each reply reaches only its own callback. The callback is called
     * without a null check, so it must not be null.
     */
    private static class Handler extends TextHttpResponseHandler {
        private final SignInfoCallback callback;

        Handler(SignInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            SignInfoNew info = null;
            try {
                // Gson returns null for an empty body, which also ends in onFailure below.
                info = new Gson().fromJson(response, SignInfoNew.class);
            } catch (JsonSyntaxException e) {
                // The parse error is only logged; info stays null, so the caller gets onFailure.
                LogUtil.log("SignManager", "bad sign info: " + e.getMessage());
            }
            if (info == null) {
                callback.onFailure();
            } else {
                callback.onSuccess(info);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            callback.onFailure();
        }
    }
}
