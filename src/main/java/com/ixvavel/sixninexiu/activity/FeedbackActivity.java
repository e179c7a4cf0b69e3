/*
 * Collects feedback text and an optional contact, then posts them with the entry type taken from
 * the intent. On a 200 response the page closes. ApiResultHandler closes the loading dialog and
 * reports errors, leaving the form filled so the user can submit again.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.json.JSONObject;

/**
 * 问题反馈：填写问题和联系方式后提交。extra "intoType" 随反馈一起提交（设置页为 0）。
 */
public class FeedbackActivity extends BaseActivity {

    private static final String URL_FEEDBACK = "http://api.liveapp.example/common/feedback";

    private EditText contentEdit;
    private EditText contactEdit;
    private Dialog loadingDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("问题反馈");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // Content is required after trimming; the contact may be empty and is still sent as an
        // empty string.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, "请填写反馈内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("contact", contactEdit.getText().toString().trim());
        // intoType defaults to 0 when the caller did not set it.
        params.put("type", getIntent().getIntExtra("intoType", 0));
        // The dialog is created on the first submit and reused afterward.
        if (loadingDialog == null) {
            loadingDialog = CommonUtils.createLoadingDialog(this, "正在提交...", false);
        }
        loadingDialog.show();
        new SignedHttpClient().post(URL_FEEDBACK, params, new ApiResultHandler(this, loadingDialog) {
            @Override
            void onResult(JSONObject json) {
                // The page closes only after the server returns code 200; other codes keep the
                // text for a retry.
                ToastUtil.show(FeedbackActivity.this, "提交成功，感谢您的反馈");
                finish();
            }
        });
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }
}
