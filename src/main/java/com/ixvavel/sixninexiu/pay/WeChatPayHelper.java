/*
 * Wraps the WeChat SDK's IWXAPI as a process-wide singleton that launches app payments and routes
 * their result back to one pending PayCallback. init must run before getInstance returns non-null.
 * pay stores the callback, checks that the app is installed and supports the needed API level,
 * validates the order JSON and sends a PayReq. onPayResult receives the SDK's error code, invokes
 * that callback and then clears it.
 */
package com.ixvavel.sixninexiu.pay;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatPayHelper {

    private static WeChatPayHelper instance;
    private IWXAPI wxApi;
    private PayCallback payCallback;
    public static final int ERROR_NOT_INSTALLED = 1;
    public static final int ERROR_INVALID_PARAMS = 2;
    public static final int ERROR_PAY_FAILED = 3;
    public WeChatPayHelper(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
    }
    /**
     * Only the first call creates the instance; later calls, even with another appId, change
     * nothing.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatPayHelper(context, appId);
        }
    }
    public static WeChatPayHelper getInstance() {
        return instance;
    }
    public IWXAPI getApi() {
        return wxApi;
    }
    /**
     * Replaces any earlier pending callback. Each of the seven fields must be non-empty, and
     * optString yields an empty string for a missing key. A missing field is therefore reported as
     * ERROR_INVALID_PARAMS and no request is sent.
     */
    public void pay(JSONObject json, PayCallback cb) {
        payCallback = cb;
        if (!isWeChatAvailable()) {
            if (payCallback != null) {
                payCallback.onFailure(ERROR_NOT_INSTALLED);
            }
        } else if (TextUtils.isEmpty(json.optString("appid"))
                || TextUtils.isEmpty(json.optString("partnerid"))
                || TextUtils.isEmpty(json
                        .optString("prepayid"))
                || TextUtils.isEmpty(json.optString("package"))
                || TextUtils.isEmpty(json.optString("noncestr"))
                || TextUtils.isEmpty(json
                        .optString("timestamp"))
                || TextUtils.isEmpty(json.optString("sign"))) {
            if (payCallback != null) {
                payCallback.onFailure(ERROR_INVALID_PARAMS);
            }
        } else {
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            wxApi.sendReq(req);
        } 
    }
    
    /**
     * 0 maps to success, -1 to ERROR_PAY_FAILED and -2 to cancel, while any other code notifies
     * nobody. The callback is cleared whenever one is set, so a repeated result reaches no one.
     */
    public void onPayResult(final int errCode) {
        if (payCallback != null) {
            if (errCode == 0) {
                payCallback.onSuccess();
            } else if (errCode == -1) {
                payCallback.onFailure(ERROR_PAY_FAILED);
            } else if (errCode == -2) {
                payCallback.onCancel();
            }
            payCallback = null;
        }
    }
    private boolean isWeChatAvailable() {
        return wxApi.isWXAppInstalled()
                && wxApi.getWXAppSupportAPI() >= 0x22000001;
    }
    
    public interface PayCallback {
        public void onSuccess();

        public void onFailure(int code);

        public void onCancel();
    }
}
