/*
 * Password gate for a locked room. onCreate reads the room details from the nested "bundle" and
 * shows a hint naming the owner and room. On confirm, it sends the entered password with the
 * device code, and the token when logged in, to the check endpoint. A 200 result opens the room
 * through CommonUtils.enterLiveRoom and closes this page. 5000 clears the input and reports a
 * wrong password; anything else shows the server message or a generic retry text.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 加密房间：输入房间密码，验证通过后进入房间。intent 的 "bundle" 带 roomId、isPlay（字符串）、
 * nickname、roomType。
 */
public class EnterRoomInputPwdActivity extends BaseActivity {

	private static final String URL_CHECK_PASSWORD = "http://api.showhall.example/room/checkRoomPassword";

	private String roomId;
	/**
	 * Kept as a string and turned into an int only when entering the room.
	 */
	private String isPlay;
	private String nickname;
	private int roomType;

	private EditText passwordInput;
	private Dialog loadingDialog;

	@Override
	protected void setContentView() {
		setContentView(R.layout.enter_room_pwd_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a bundle, every field reads from an empty Bundle: strings become null and
		// roomType falls back to 1.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		roomId = bundle.getString("roomId");
		isPlay = bundle.getString("isPlay");
		nickname = bundle.getString("nickname");
		roomType = bundle.getInt("roomType", 1);

		((TextView) findViewById(R.id.title)).setText("输入房间密码");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With a nickname, the hint starts with the nickname plus 的; without one it begins
		// directly at 房间.
		String owner = TextUtils.isEmpty(nickname) ? "" : nickname + "的";
		((TextView) findViewById(R.id.room_pwd_hint)).setText(owner + "房间（" + roomId + "）已加密，请输入密码进入");
		passwordInput = (EditText) findViewById(R.id.room_pwd_input);
		findViewById(R.id.room_pwd_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated quick taps are ignored so that only one check request goes out.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				String password = passwordInput.getText().toString().trim();
				// The password is trimmed, so input made only of spaces counts as empty and sends
				// nothing.
				if (TextUtils.isEmpty(password)) {
					ToastUtil.show(EnterRoomInputPwdActivity.this, "请输入房间密码");
					return;
				}
				checkPassword(password);
			}
		});
	}

	private void checkPassword(String password) {
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		params.put("password", password);
		params.put("mac", NineShowApplication.IMEIcode);
		// The token is sent only when a user is logged in; guests send just room, password and
		// device code.
		if (NineShowApplication.mUserBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		new SignedHttpClient().get(URL_CHECK_PASSWORD, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onStart() {
				super.onStart();
				// Each request creates a new dialog in onStart; dismissLoading closes the latest
				// one.
				loadingDialog = CommonUtils.createLoadingDialog(EnterRoomInputPwdActivity.this, "验证密码中……", false);
				loadingDialog.show();
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				try {
					// Malformed JSON yields null, which onSuccess treats as a failed check with
					// the generic message.
					return new Gson().fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseResultInfo result) {
				dismissLoading();
				// The dialog is closed first; when the activity is already finishing, the result
				// is dropped.
				if (isFinishing()) {
					return;
				}
				if (result != null && result.getCode() == 200) {
					// isPlay "1" becomes 1, while a null, empty or non-digit value such as "yes"
					// becomes 0.
					int play = !TextUtils.isEmpty(isPlay) && TextUtils.isDigitsOnly(isPlay) ? Integer.parseInt(isPlay) : 0;
					CommonUtils.enterLiveRoom(EnterRoomInputPwdActivity.this, roomType, roomId, play, nickname);
					finish();
				} else if (result != null && result.getCode() == 5000) {
					passwordInput.setText("");
					ToastUtil.show(EnterRoomInputPwdActivity.this, "密码错误");
				} else {
					// The server message is shown when present; a null result or an empty message
					// falls back to "验证失败，请重试".
					String message = result == null || TextUtils.isEmpty(result.getMessage()) ? "验证失败，请重试" : result.getMessage();
					ToastUtil.show(EnterRoomInputPwdActivity.this, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo result) {
				dismissLoading();
				// A network failure keeps the typed password so the user can confirm again.
				ToastUtil.show(EnterRoomInputPwdActivity.this, "网络连接超时，请重试");
			}
		});
	}

	private void dismissLoading() {
		// The null check covers a failure that arrives before onStart has created the dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
