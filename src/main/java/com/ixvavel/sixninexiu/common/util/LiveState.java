/*
 * Asks the server to let the user enter a room and turns the reply into one callback outcome.
 * enterRoom sends a GET with the room id, the device code and, for a logged-in user, a token. Its
 * handler shows a loading dialog when the request starts and parses the JSON body into an
 * EnterRoomResultInfo with Gson. It then dismisses the dialog and reports either onSuccess with
 * the parsed result or onError with a string code and message.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * @描述: 直播的状态管理类
 * 维护进入房间的逻辑
 */
public class LiveState {
    public static boolean enterInProgress = false;

    public static final boolean DEBUG = true;

    /**
     * Returns at once, and the outcome arrives later through callback. Each handler method below
     * calls the callback exactly once on every path. Codes 190 to 195 are produced locally, while
     * 4401, 4402 and 4000 echo the server's code.
     */
    public static void enterRoom(String roomid, final EnterRoomCallback callback){
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        String enterUrl = "https://api.liveshow.example/v2/room_live/enterRoom";
        params.put("rid", roomid);
        params.put("mac", NineShowApplication.IMEIcode);
        // Without a user base the request goes out with no token.
        if (NineShowApplication.mUserBase != null) {
            params.put("token",NineShowApplication.mUserBase.getToken());
        }

        client.get(enterUrl, params, new BaseJsonHttpResponseHandler() {

            // Each request gets its own dialog, because each enterRoom call creates its own
            // handler instance.
            private Dialog loadingDialog;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
                // The parsed response is passed on but never read; every failure reports code 195.
                handleEnterRoomFailure(statusCode, headers, throwable, rawJsonData, (EnterRoomResultInfo) response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                handleEnterRoomResult(statusCode, headers, rawJsonResponse, (EnterRoomResultInfo) response);

            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Success and failure bodies go through the same parser, and the handlers cast its
                // result to EnterRoomResultInfo.
                return parseEnterRoomResult(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog == null) {
                    // Created lazily with the application context and reused if onStart runs again
                    // for this request.
                    loadingDialog = CommonUtils.createLoadingDialog(NineShowApplication.applicationContext, "初始化房间信息……", false);
                }
                loadingDialog.show();

            }

            // Malformed JSON is caught and yields null, as does an empty body, and
            // handleEnterRoomResult reports null as 194. Other throwables propagate out of
            // parseResponse.
            protected EnterRoomResultInfo parseEnterRoomResult(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil.log("roomInfo", "rawJsonData" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                EnterRoomResultInfo enterRoomRet = null;
                try {
                    enterRoomRet = gson.fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
                return enterRoomRet;
            }

            public void handleEnterRoomResult(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo response) {
                // The dialog is dismissed before the callback on every path.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (response != null) {
                    // With code 200 the data is checked in order: missing data, then blocked, then
                    // kicked, so a user both blocked and kicked gets 191. Only code 200 with data
                    // and neither flag reaches onSuccess.
                    if (response.getCode() == 200) {
                        RoomInfo roomInfo = response.getData();
                        if (roomInfo == null) {
                            callback.onError("190", "数据异常,初始化房间失败");
                        } else if(roomInfo.isIs_block()){
                            callback.onError("191", "你已被封禁，请联系官方人员解禁");
                        } else if(roomInfo.isIs_kicked()){
                            callback.onError("192", "你已被踢出房间");
                        } else {
                            //有进入房间的权限
                            callback.onSuccess(response);
                        }
                    } else if (response.getCode() == 4401) {
                        callback.onError("4401", "已在黑名单");
                    } else if (response.getCode() == 4402) {
                        callback.onError("4402", "已在房间中");
                    } else if (response.getCode() == 4000) {
                        callback.onError("4000", "网络异常，请检查网络连接");
                    } else {
                        // Any other server code maps to 193.
                        callback.onError("193", "初始化信息失败，请重试");
                    }
                } else {
                    callback.onError("194", "数据解析异常，请重试");
                }
            }

            public void handleEnterRoomFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EnterRoomResultInfo response){
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // The message names a timeout whatever the actual status code or throwable.
                callback.onError("195", "网络连接超时，请检查网络");
            }

        });
    }

    public static boolean isActivityValid(Activity activity){
        if (activity == null || NineShowApplication.mAccountManager.isLoggedIn()){
        }
        return true;
    }
}
