package com.ixvavel.sixninexiu.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 直播间飘屏礼物与房间请求
 */
public class FloatingGiftMessenger {

    public interface RoomTokenCallback {
        void onSuccess(RoomInfo roomInfo);

        void onFailure();
    }

    /**
     * 重新进入房间，取得新的聊天服务器地址、端口和房间token。
     */
    public static void getRoomToken(RoomInfo room, final RoomTokenCallback callback) {
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("rid", room.getRid());
        params.put("mac", NineShowApplication.IMEIcode);
        if (NineShowApplication.mUserBase != null) {
            params.put("token", NineShowApplication.mUserBase.getToken());
        }
        client.get("https://api.liveshow.example/v2/room_live/enterRoom", params, new BaseJsonHttpResponseHandler<EnterRoomResultInfo>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, EnterRoomResultInfo response) {
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, EnterRoomResultInfo response) {
                callback.onFailure();
            }

            @Override
            protected EnterRoomResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                try {
                    return new Gson().fromJson(rawJsonData, EnterRoomResultInfo.class);
                } catch (JsonSyntaxException e) {
                    return null;
                }
            }
        });
    }
}
