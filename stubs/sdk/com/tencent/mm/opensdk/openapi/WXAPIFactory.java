// Stand-in for the WeChat open SDK's factory (billing): WeChat is not installed and nothing is
// ever paid; only a test's own call to setWXAppInstalled says otherwise about the app.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static volatile boolean appInstalled;
    private static volatile int appSupportApi;

    private WXAPIFactory() {
    }

    /** For a test: whether WeChat is on the device and the API level it supports. */
    public static void setWXAppInstalled(boolean installed, int supportApi) {
        appInstalled = installed;
        appSupportApi = installed ? supportApi : 0;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {

        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        /**
         * Hands the request to WeChat. Without WeChat it is refused; with it (a test's setting) it
         * is accepted and stays unpaid: no payment result ever comes back.
         */
        @Override
        public boolean sendReq(PayReq req) {
            return appInstalled && req != null && appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return appInstalled;
        }

        @Override
        public int getWXAppSupportAPI() {
            return appInstalled ? appSupportApi : 0;
        }
    }
}
