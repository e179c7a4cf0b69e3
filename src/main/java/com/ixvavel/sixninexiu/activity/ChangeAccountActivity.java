/*
 * Lets a one-tap-registered user choose an account name and password. submit validates both
 * through AccountValidator, checks that the repeat field matches, then posts them with a loading
 * dialog that ApiResultHandler closes. On a 200 response the app-wide
 * setOnkeyRegisterChangePwd(true) flag is set and the page closes. Other codes or a network
 * failure leave the form as it was.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.AccountValidator;
import com.ixvavel.sixninexiu.login.ErrorCode;

import org.json.JSONObject;

/**
 * 一键注册用户设置帐号和密码。成功后记下“已设置密码”，之后设置页显示修改密码、可以退出登录，
 * 主页不再弹绑定提示。
 */
public class ChangeAccountActivity extends BaseActivity {

    private static final String URL_SET_ACCOUNT = "http://api.liveshow.example/user/setAccount";

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private Dialog loadingDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_change_account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("设置帐号");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordAgainEdit = (EditText) findViewById(R.id.et_password_again);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both inputs are trimmed, so a value made only of spaces is checked as empty.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        int check = AccountValidator.validateCredentials(account, password);
        // validateCredentials returns 200 when both values pass. Any other value is treated as an
        // error code and handed to ErrorCode.showError.
        if (check != 200) {
            ErrorCode.showError(this, check);
            return;
        }
        // The repeat field is compared after trimming too, so "abc123 " matches "abc123".
        if (!password.equals(passwordAgainEdit.getText().toString().trim())) {
            ToastUtil.show(this, "两次输入的密码不一致");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", password);
        // The dialog is created once and reused for later submits from this page.
        if (loadingDialog == null) {
            loadingDialog = CommonUtils.createLoadingDialog(this, "请稍候...", false);
        }
        loadingDialog.show();
        new SignedHttpClient().post(URL_SET_ACCOUNT, params, new ApiResultHandler(this, loadingDialog) {
            @Override
            void onResult(JSONObject json) {
                // The flag is set before finish, so pages shown after this one already see the
                // password as set.
                NineShowApplication.setOnkeyRegisterChangePwd(true);
                ToastUtil.show(ChangeAccountActivity.this, "帐号设置成功");
                finish();
            }
        });
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }
}
