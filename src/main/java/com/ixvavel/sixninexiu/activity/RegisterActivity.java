/*
 * One screen serves two flows, chosen once in onCreate from the "type" extra. The register flow
 * validates the account and password, checks the repeated password and calls
 * LoginRequest.register. The mobile flow hides the password fields and shows a code row. From
 * there it sends a verification code and posts phone plus code to the bind or unbind endpoint.
 * bindMobile and unbind, set at creation, decide the texts, the field states and which request
 * submit sends. Both flows end with RESULT_OK on success.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.AccountValidator;
import com.ixvavel.sixninexiu.login.ErrorCode;
import com.ixvavel.sixninexiu.login.LoginRequest;

import org.json.JSONObject;

/**
 * 注册新帐号（成功后即登录，以 RESULT_OK 结束）。extra "type"=3 时是手机绑定：
 * 没有绑定时用手机号和验证码绑定，已绑定时用验证码解除绑定。
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener {

    private static final String URL_SEND_CODE = "http://api.liveshow.example/user/sendMobileCode";
    private static final String URL_BIND_MOBILE = "http://api.liveshow.example/user/bindMobile";
    private static final String URL_UNBIND_MOBILE = "http://api.liveshow.example/user/unbindMobile";

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private EditText codeEdit;
    private Dialog loadingDialog;
    /**
     * True only when the extra "type" is 3.
     */
    private boolean bindMobile;
    /**
     * Meaningful only in mobile mode: true when the account already has a bound phone, so submit
     * unbinds instead of binding.
     */
    private boolean unbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindMobile = getIntent().getIntExtra("type", 0) == 3;
        TextView title = (TextView) findViewById(R.id.title);
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordAgainEdit = (EditText) findViewById(R.id.et_password_again);
        codeEdit = (EditText) findViewById(R.id.et_code);
        Button submit = (Button) findViewById(R.id.bt_submit);
        if (bindMobile) {
            unbind = NineShowApplication.mAccountManager.isBindingMobile();
            title.setText(unbind ? R.string.cancle_binding_mobile : R.string.binding_mobile);
            submit.setText(unbind ? "解除绑定" : "绑定");
            accountEdit.setHint("手机号");
            // When unbinding, the bound number is filled in and locked, since the code must go to
            // that number.
            if (unbind) {
                accountEdit.setText(NineShowApplication.mUserBase.getPhone());
                accountEdit.setEnabled(false);
            }
            // Mobile mode needs no password, only the phone and the verification code.
            passwordEdit.setVisibility(View.GONE);
            passwordAgainEdit.setVisibility(View.GONE);
            findViewById(R.id.layout_code).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_get_code).setOnClickListener(this);
        } else {
            title.setText("注册");
        }
        findViewById(R.id.left_btn).setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.tv_get_code:
                sendCode();
                break;
            case R.id.bt_submit:
                if (bindMobile) {
                    submitMobile();
                } else {
                    register();
                }
                break;
            default:
                break;
        }
    }

    private void register() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The validator returns 200 for acceptable credentials and an error code otherwise, which
        // ErrorCode maps to a message.
        int check = AccountValidator.validateCredentials(account, password);
        if (check != 200) {
            ErrorCode.showError(this, check);
            return;
        }
        if (!password.equals(passwordAgainEdit.getText().toString().trim())) {
            ToastUtil.show(this, "两次输入的密码不一致");
            return;
        }
        showLoading("正在注册...");
        // Each of the three callbacks first dismisses the loading dialog, so it never stays up
        // after an answer.
        LoginRequest.register(account, password, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object t) {
                dismissLoading();
                ToastUtil.show(RegisterActivity.this, "注册成功");
                // RESULT_OK tells a caller that started this for a result that a new account now
                // exists.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(int code) {
                dismissLoading();
                ErrorCode.showError(RegisterActivity.this, code);
            }

            @Override
            public void neterror(int errorCode, String error) {
                dismissLoading();
                ErrorCode.showErrorWithMessage(RegisterActivity.this, errorCode, error);
            }
        });
    }

    private void sendCode() {
        final String phone = accountEdit.getText().toString().trim();
        // Only the length is checked: a 10-character entry is rejected, while any 11 characters
        // are sent.
        if (phone.length() != 11) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // No dialog is passed, so sending a code shows no loading state.
        new SignedHttpClient().get(URL_SEND_CODE, params, new ApiResultHandler(this, null) {
            @Override
            void onResult(JSONObject json) {
                ToastUtil.show(RegisterActivity.this, "验证码已发送");
            }
        });
    }

    private void submitMobile() {
        final String phone = accountEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Repeats the code-sending checks because the user may edit the number after requesting a
        // code.
        if (phone.length() != 11) {
            ToastUtil.show(this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        showLoading("请稍候...");
        // loadingDialog is non-null here because showLoading has just created it if needed.
        new SignedHttpClient().post(unbind ? URL_UNBIND_MOBILE : URL_BIND_MOBILE, params, new ApiResultHandler(this, loadingDialog) {
            @Override
            void onResult(JSONObject json) {
                // Keeps the cached user in step with the server: the phone is cleared after
                // unbinding or set to the new number, and then saved.
                NineShowApplication.mUserBase.setPhone(unbind ? null : phone);
                NineShowApplication.mAccountManager.saveUserInfo(NineShowApplication.mUserBase);
                ToastUtil.show(RegisterActivity.this, unbind ? "已解除绑定" : "绑定成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The message is used only when the dialog is first built; each mode calls this with a single
     * fixed text, so the reused dialog's message still fits.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = CommonUtils.createLoadingDialog(this, message, false);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Dismissing while the activity is finishing is skipped, along with a dialog that was
        // never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
