/*
 * Changes the logged-in user's password. submit checks the input in a fixed order: the old
 * password must be present, the validator must accept the new password, and the two new entries
 * must match. Only then does it post both passwords through a signed client, and on success it
 * shows a toast and finishes.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.AccountValidator;
import com.ixvavel.sixninexiu.login.ErrorCode;

import org.json.JSONObject;

/**
 * 修改密码：原密码、两次新密码，服务器确认后结束。
 */
public class ModifyPasswordActivity extends BaseActivity {

    private static final String URL_MODIFY_PASSWORD = "http://api.liveshow.example/user/modifyPassword";

    private EditText oldEdit;
    private EditText newEdit;
    private EditText newAgainEdit;
    private Dialog loadingDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("修改密码");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldEdit = (EditText) findViewById(R.id.et_old_password);
        newEdit = (EditText) findViewById(R.id.et_new_password);
        newAgainEdit = (EditText) findViewById(R.id.et_new_password_again);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Stops at the first failed check and reports only that error, so later fields are not
     * examined until earlier ones pass.
     */
    private void submit() {
        String oldPassword = oldEdit.getText().toString().trim();
        String newPassword = newEdit.getText().toString().trim();
        if (oldPassword.length() == 0) {
            ErrorCode.showError(this, AccountValidator.CODE_EMPTY_PASSWORD);
            return;
        }
        // 原密码已填，这里检查的是新密码
        int check = AccountValidator.validateCredentials(oldPassword, newPassword);
        // 200 is the validator's pass code; any other value is an error code that ErrorCode turns
        // into a message.
        if (check != 200) {
            ErrorCode.showError(this, check);
            return;
        }
        // Compares trimmed text, so "abc " and "abc" count as the same password.
        if (!newPassword.equals(newAgainEdit.getText().toString().trim())) {
            ToastUtil.show(this, "两次输入的密码不一致");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("oldpassword", oldPassword);
        params.put("password", newPassword);
        // Created once and reused, so repeated submits show the same dialog instead of piling up
        // new ones.
        if (loadingDialog == null) {
            loadingDialog = CommonUtils.createLoadingDialog(this, "请稍候...", false);
        }
        loadingDialog.show();
        // The dialog is handed to ApiResultHandler; the success branch shown here only toasts and
        // closes the screen.
        new SignedHttpClient().post(URL_MODIFY_PASSWORD, params, new ApiResultHandler(this, loadingDialog) {
            @Override
            void onResult(JSONObject json) {
                ToastUtil.show(ModifyPasswordActivity.this, "密码修改成功");
                finish();
            }
        });
    }

    @Override
    protected String getActStatisticsTag() {
        // Gives the class's simple name, "ModifyPasswordActivity", as the statistics tag.
        return getClass().getSimpleName();
    }
}
