/*
 * Reacts to an error response body. Empty bodies, non-JSON bodies and code 200 are ignored. For
 * 4101 a token in data is applied and ends handling; otherwise 4101 and 4302 clear the logged-in
 * state, and every remaining error is shown through ErrorCode.showMessage.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixvavel.sixninexiu.application.NineShowApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理解析不成期望结构的响应（{code, message, data}）：4101 带新 token 时换上新 token；
 * 4101 无 token 或 4302（未登录）时退出登录状态并提示；其他错误码提示服务器信息。
 */
public class LoginErrorHandler {

    private static final String TAG = "LoginErrorHandler";

    public void handleErrorResponse(Activity activity, String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON response: " + response);
            return;
        }
        // optInt gives 0 when code is missing, so such a body goes on as an error and is shown
        // with the generic text for code 0.
        int code = object.optInt("code");
        if (code == 200) {
            return;
        }
        String message = object.optString("message");
        if (code == 4101) {
            JSONObject data = object.optJSONObject("data");
            String token = data != null ? data.optString("token") : null;
            if (!TextUtils.isEmpty(token) && NineShowApplication.mAccountManager != null) {
                NineShowApplication.mAccountManager.updateToken(token);
                // A refreshed token is handled silently, with no logout and no message.
                return;
            }
        }
        if ((code == 4101 || code == 4302) && NineShowApplication.mAccountManager != null) {
            NineShowApplication.mAccountManager.setLogin(false);
        }
        // optString gives "" for a missing message, and with a null defaultMessage an empty server
        // message falls straight back to the code's text.
        ErrorCode.showMessage(activity, code, message, null);
    }
}
