/*
 * Posts payment and user requests through SignedHttpClient and hands each outcome to a small
 * callback interface from the asynchronous HTTP handlers. The static methods create an order,
 * check whether an order is paid, read an order status from a caller-supplied URL and fetch user
 * info. An OrderApi instance also runs a Handler-based poll: startPolling schedules a Runnable
 * that calls PollCallback.checkOrder each period until a tick limit, then reports failure, and
 * stopPolling cancels it. The handler, runnable and counter are shared across those calls.
 */
package com.ixvavel.sixninexiu.pay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付订单接口
 */
public class OrderApi {

    public static final String PAY_BASE_URL = "http://pay.showhall.example";

    public static final String CREATE_ORDER_URL = PAY_BASE_URL
            + "/mobile/pay/createorder";
    public static final String CHECK_ORDER_URL = PAY_BASE_URL
            + "/mobile/pay/checkorder";
    public static final String EBANK_DEBUG_URL = "http://api.showhall.example/common/ebankdebug";

    /**
     * Sends nothing and calls no callback when the user token is null. amount and payway go out as
     * "amount" and "type", and the raw response body goes to onSuccess unparsed.
     */
    public static void createOrder(String amount, String payway, final UserBase userBase, final Context context,
    final CreateOrderCallback callback) {
        if (userBase.getToken() != null) {
            SignedHttpClient client = new SignedHttpClient();
            RequestParams params = new RequestParams();
            params.put("amount", amount);
            params.put("type", payway);
            client.post(CREATE_ORDER_URL, params, new TextHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                    callback.onFailure();
                }
            });

        }
    }

    public interface CreateOrderCallback {
        public void onSuccess(String result);

        public void onFailure();
    }

    /**
     * success receives data.firstcharge and fires only when code is "200" and data.is_pay is true;
     * optString turns a numeric 200 into "200" as well. A null body or a JSON error, such as a
     * missing "data" object, calls failure.
     */
    public static void checkOrderPaid(String order_side_sn, final UserBase userBase, final CheckOrderCallback callback) {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("orderid", order_side_sn);
        client.post(CHECK_ORDER_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                callback.failure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.optString("code");
                        if ("200".equals(code)) {
                            // getJSONObject throws when "data" is absent, which lands in the catch
                            // below and reports failure.
                            boolean isPay = json.getJSONObject("data").optBoolean("is_pay");
                            int firstCharge = json.getJSONObject("data").optInt("firstcharge");
                            if (isPay) {
                                callback.success(firstCharge);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.failure();
                    }

                } else {
                    callback.failure();
                }
            }
        });
    }

    public interface CheckOrderCallback {
        public void success(int result);

        public void failure();
    }

    /**
     * Posts an empty parameter set to the given URL. When code is "200" it passes data.status to
     * success; a null or unparsable body calls failure.
     */
    public static void queryOrderStatus(String url, final CheckOrderCallback callback) {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                callback.failure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.optString("code");
                        if ("200".equals(code)) {
                            int status = json.getJSONObject("data").optInt("status");
                            callback.success(status);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.failure();
                    }

                } else {
                    callback.failure();
                }
            }
        });
    }

    /**
     * Passes the unparsed body to onSuccess and any HTTP failure to onFailure.
     */
    public static void fetchUserInfo(final UserBase userBase, final UserInfoCallback callback) {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        client.post("http://api.showhall.example/user/getuserinfo", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                callback.onSuccess(response);
            }
        });
    }

    public interface UserInfoCallback {
        public void onSuccess(String result);

        public void onFailure();
    }

    public static final int MAX_CHECK_COUNT = 10;
    /**
     * Polling state written by startPolling and read by each tick and by stopPolling. Ticks run on
     * the thread of the supplied Handler.
     */
    private int checkCount = 0;
    private Handler mHandler;
    private Runnable mRunnable;
    private long mPeriod;

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_PAID = 2;
    public static final int STATUS_CLOSED = 3;
    public static final int STATUS_REFUNDED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELLED = 6;
    public static final int STATUS_TIMEOUT = 7;

    public static final int CHECK_TIMEOUT_MS = 5000;
    public static final int CHECK_INTERVAL_MS = 1000;

    /**
     * The first tick runs after startDelay ms and later ones every period ms. A tick calls
     * checkOrder while the incremented count is below max. With max 3, period 1000 and startDelay
     * 0, checkOrder runs at 0 and 1000 ms and failure at 2000 ms.
     */
    public void startPolling(final PollCallback callback, final int period, final int startDelay, final int max, Handler hander) {
        mHandler = hander;
        mPeriod = period;
        mRunnable = new Runnable() {

            @Override
            public void run() {
                onPollTick(callback, max);
            }
        };
        mHandler.postDelayed(mRunnable, startDelay);
    }

    private void onPollTick(final PollCallback callback, final int max) {
        checkCount++;
        Log.e("checkCount:  ", checkCount + "");
        if (checkCount < max) {
            callback.checkOrder();
            // Reposts the same Runnable, so removeCallbacks in stopPolling cancels whichever tick
            // is pending.
            mHandler.postDelayed(mRunnable, mPeriod);
        } else {
            stopPolling();
            callback.failure();
        }
    }

    public interface PollCallback {

        public void checkOrder();

        public void failure();
    }

    /**
     * Does nothing before startPolling has set the handler, and it invokes no callback.
     */
    public void stopPolling() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public static final String DEFAULT_CHANNEL = "00";

    public static final int MAX_RETRY = 20;

}
