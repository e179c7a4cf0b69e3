/*
 * Builds the parameters for each login or registration call and sends them with SignedHttpClient;
 * one ResponseHandler parses every reply. Its login flag decides whether a valid user is stored as
 * the current account and announced with the "com.nineshow.login" broadcast. The oneKey flag
 * decides whether the one-key-registration flag is left untouched. Every request also sends
 * NineShowApplication.IMEIcode as "mac".
 */
package com.ixvavel.sixninexiu.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册请求。成功时把服务器返回的用户设为当前用户（保存、置为已登录），
 * 发出 "com.nineshow.login"，再回调 success(UserBase)；服务器返回非 200 时回调 error(code)；
 * 请求失败时回调 neterror(状态码, 说明)。回调都在主线程。
 */
public class LoginRequest {

    private static final String URL_LOGIN = "http://api.liveshow.example/auth/login";
    private static final String URL_REGISTER = "http://api.liveshow.example/auth/register";
    private static final String URL_THIRD_LOGIN = "http://api.liveshow.example/auth/thirdLogin";
    private static final String URL_ONEKEY_DATA = "http://api.liveshow.example/auth/getOneKeyData";
    private static final String URL_ONEKEY_REGISTER = "http://api.liveshow.example/auth/oneKeyRegister";

    public interface LoginCallback {
        /**
         * t is the parsed UserBase.
         */
        void success(Object t);

        void error(int code);

        void neterror(int errorCode, String error);
    }

    /** 帐号密码登录 */
    public static void login(String account, String password, LoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", password);
        params.put("mac", NineShowApplication.IMEIcode);
        post(URL_LOGIN, params, true, false, callback);
    }

    /** 注册新帐号，成功后即为登录状态 */
    public static void register(String account, String password, LoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", password);
        params.put("mac", NineShowApplication.IMEIcode);
        post(URL_REGISTER, params, true, false, callback);
    }

    /**
     * 第三方登录：token 为平台的 access token，platform 为 "qq"、"weixin"、"sina"、"baidu"，
     * uid 为平台上的用户 id
     */
    public static void thirdLogin(String token, String nickName, String platform, String uid, LoginCallback callback) {
        // headimage is sent as an empty string here, while the platform name is filled in.
        post(URL_THIRD_LOGIN, thirdParams(uid, token, nickName, "", platform), true, false, callback);
    }

    /** 第三方登录（不带平台名） */
    public static void loginThirdParty(String uid, String token, String nickName, String imageUrl, LoginCallback callback) {
        // Sends the image URL with an empty platform, the reverse of thirdLogin.
        post(URL_THIRD_LOGIN, thirdParams(uid, token, nickName, imageUrl, ""), true, false, callback);
    }

    /** 一键注册：用服务器给出的昵称和头像建一个帐号并登录 */
    public static void oneKeyRegister(String nickName, String headImage, LoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("nickname", nickName);
        params.put("headimage", headImage);
        params.put("mac", NineShowApplication.IMEIcode);
        // oneKey is true only here, so a one-key registration keeps the flag that other logins set
        // to false.
        post(URL_ONEKEY_REGISTER, params, true, true, callback);
    }

    /** 取一键注册的候选昵称和头像，success 得到的 UserBase 只有 nickname 和头像 */
    public static void getOneKeyRegistryData(final LoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("mac", NineShowApplication.IMEIcode);
        // login is false, so the candidate data reaches success without touching the current
        // account or sending the broadcast; this is also the only GET.
        new SignedHttpClient().get(URL_ONEKEY_DATA, params, new ResponseHandler(false, false, callback));
    }

    private static RequestParams thirdParams(String uid, String token, String nickName, String imageUrl, String platform) {
        RequestParams params = new RequestParams();
        params.put("openid", uid);
        params.put("access_token", token);
        params.put("nickname", nickName);
        params.put("headimage", imageUrl);
        params.put("platform", platform);
        params.put("mac", NineShowApplication.IMEIcode);
        return params;
    }

    /**
     * A new client and handler are created for every request.
     */
    private static void post(String url, RequestParams params, boolean login, boolean oneKey, LoginCallback callback) {
        new SignedHttpClient().post(url, params, new ResponseHandler(login, oneKey, callback));
    }

    /** 解析 {code, message, data}，data 为用户 */
    private static class ResponseHandler extends TextHttpResponseHandler {
        private final boolean login;
        private final boolean oneKey;
        private final LoginCallback callback;

        ResponseHandler(boolean login, boolean oneKey, LoginCallback callback) {
            this.login = login;
            this.oneKey = oneKey;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            int code;
            UserBase user = null;
            try {
                JSONObject json = new JSONObject(response);
                code = json.optInt("code");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    user = new Gson().fromJson(data.toString(), UserBase.class);
                    // When avatarUrl120 is empty it takes headimage120, so later code can read one
                    // field for the avatar.
                    if (TextUtils.isEmpty(user.getAvatarUrl120())) {
                        user.setAvatarUrl120(user.getHeadimage120());
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, or data that Gson can't map to UserBase, goes to neterror with
                // the HTTP status rather than to error.
                callback.neterror(statusCode, "数据解析异常");
                return;
            } catch (JsonSyntaxException e) {
                callback.neterror(statusCode, "数据解析异常");
                return;
            }
            // A reply with code 200 but no data object also goes to error, here with code 200,
            // which ErrorCode shows as the generic text.
            if (code != 200 || user == null) {
                callback.error(code);
                return;
            }
            // The user is saved and marked logged in before the broadcast, so receivers see the
            // new account, and success runs last.
            if (login) {
                if (!oneKey) {
                    NineShowApplication.setuseOnkeyRegist(false);
                }
                NineShowApplication.mAccountManager.saveUserInfo(user);
                NineShowApplication.mAccountManager.setLogin(true);
                EventBus.getInstance().sendBroadcast("com.nineshow.login");
            }
            callback.success(user);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            // The response body is not passed on; callers get the status code with a fixed network
            // message.
            callback.neterror(statusCode, "网络连接失败，请检查网络");
        }
    }
}
