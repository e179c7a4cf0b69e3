/*
 * Account login screen. login() trims and validates the two fields, shows a loading dialog and
 * sends the request through LoginRequest. On success, onLoggedIn sets RESULT_OK and then either
 * opens the main tabs or just finishes, depending on the "login" extra read in onCreate. The
 * register screen is opened for a result, and its RESULT_OK counts as a finished login. The
 * loading dialog is built on first use and reused for later attempts.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;

/**
 * 帐号密码登录。extra "login"=true（启动页、登录入口）时登录成功后进主页；
 * 否则登录成功后以 RESULT_OK 结束，回到打开它的页面（主页登录条用 requestCode 20）。
 * 有保存的用户时帐号栏先填好他的帐号。
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    private static final int REQUEST_REGISTER = 20;

    private EditText accountEdit;
    private EditText passwordEdit;
    private Dialog loadingDialog;
    /**
     * True when started with extra "login"; decides whether a finished login opens MainTabActivity
     * or only returns to the caller.
     */
    private boolean toMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toMain = getIntent().getBooleanExtra("login", false);
        ((TextView) findViewById(R.id.title)).setText("登录");
        TextView registerTitle = (TextView) findViewById(R.id.right_tv);
        registerTitle.setText("注册");
        registerTitle.setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        // When a user is already stored, the account field is prefilled and focus moves to the
        // password, the only field left to type.
        if (NineShowApplication.mUserBase != null && NineShowApplication.mUserBase.getUsername() != null) {
            accountEdit.setText(NineShowApplication.mUserBase.getUsername());
            passwordEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.right_tv:
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            default:
                break;
        }
    }

    private void login() {
        // Both fields are trimmed before validation, so a password made only of spaces counts as
        // empty.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        int check = AccountValidator.validateCredentials(account, password);
        // 200 is the validator's pass value; any other value is one of its codes, which ErrorCode
        // turns into a message.
        if (check != 200) {
            ErrorCode.showError(this, check);
            return;
        }
        // The dialog is built lazily and kept, so repeated taps reuse one dialog.
        if (loadingDialog == null) {
            loadingDialog = CommonUtils.createLoadingDialog(this, getString(R.string.login_logining), false);
        }
        loadingDialog.show();
        LoginRequest.login(account, password, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object t) {
                // All three callbacks dismiss the dialog first, so it closes however the request
                // ends.
                dismissLoading();
                ToastUtil.show(LoginActivity.this, "登录成功");
                onLoggedIn();
            }

            @Override
            public void error(int code) {
                dismissLoading();
                ErrorCode.showError(LoginActivity.this, code);
            }

            @Override
            public void neterror(int errorCode, String error) {
                dismissLoading();
                ErrorCode.showErrorWithMessage(LoginActivity.this, errorCode, error);
            }
        });
    }

    private void onLoggedIn() {
        // The result is set before finish so the caller's onActivityResult sees RESULT_OK;
        // LoginEntryActivity relies on this to move on to the main page.
        setResult(RESULT_OK);
        if (toMain) {
            startActivity(new Intent(this, MainTabActivity.class));
        }
        finish();
    }

    private void dismissLoading() {
        // Guards against a callback that arrives after the dialog has closed or after the activity
        // has started finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功即已登录
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            onLoggedIn();
        }
    }
}
