/*
 * Daily check-in screen: it draws the month's check-in state from a SignDataNew on a CalendarView
 * and lets the user check in today or make up a past day through SignManager. Both requests go
 * through one SignCallback type. On success that callback replaces signData and caches it on the
 * logged-in user. On every outcome it redraws through showSignData, which also sets the button's
 * enabled state and text.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.SignDataNew;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.common.util.SignManager;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.CalendarView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 每日签到（extra "SignInfo" = SignDataNew）：本月日历上标出每天的签到状态，“签到”签今天，
 * 点可补签的日子补签。结果缓存到当前用户的 mSignDataNew。没有登录时先去登录。
 */
public class SignNewActivity extends BaseActivity {

    /**
     * Set in onCreate before showSignData is first called, which uses it.
     */
    private CalendarView calendarView;
    private Button signButton;
    /**
     * May be null when the intent has no "SignInfo" extra; showSignData treats that as nothing
     * signed.
     */
    private SignDataNew signData;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_sign_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("每日签到");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setOnItemClickListener(new CalendarView.OnDateClickListener() {
            @Override
            public void onDateClick(int day) {
                // A tap on a day asks for a make-up check-in of that day only when a user is
                // logged in.
                if (checkLogin()) {
                    SignManager.getInstance().makeupSign(day, new SignCallback("补签成功"));
                }
            }
        });
        ((TextView) findViewById(R.id.tv_month)).setText(calendarView.getYearAndmonth());
        signButton = (Button) findViewById(R.id.bt_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // Disabled before the request so that repeated taps cannot start more
                    // check-ins; showSignData re-enables it in every callback unless today is
                    // signed.
                    signButton.setEnabled(false);
                    SignManager.getInstance().sign(new SignCallback("签到成功"));
                }
            }
        });
        signData = (SignDataNew) getIntent().getSerializableExtra("SignInfo");
        showSignData();
    }

    private void showSignData() {
        // Missing data or a missing list falls back to an empty map and status 0, so the calendar
        // shows no marks and the button stays usable.
        Map<String, Integer> days = signData != null && signData.getSignList() != null
                ? signData.getSignList() : new HashMap<String, Integer>();
        int status = signData != null ? signData.getSignStatus() : 0;
        // Today's day of month is passed along, for example 15 on the 15th, so the calendar can
        // tell today from other days.
        calendarView.setSignData(days, status, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        calendarView.invalidate();
        // Status 1 means today is signed: the button is disabled and reads "今日已签到"; any other
        // status allows signing.
        signButton.setEnabled(status != 1);
        signButton.setText(status == 1 ? "今日已签到" : "签到");
    }

    private boolean checkLogin() {
        // Does not finish this screen; it opens login and returns false, so the caller skips the
        // request.
        if (NineShowApplication.mUserBase == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Shared by the sign and make-up requests; only the success toast text differs.
     */
    private class SignCallback implements SignManager.SignInfoCallback {
        private final String successText;

        SignCallback(String successText) {
            this.successText = successText;
        }

        @Override
        public void onSuccess(SignInfoNew info) {
            // Needs both code 200 and non-null data; otherwise the server message is shown and the
            // old signData is kept.
            if (info.getCode() == 200 && info.data != null) {
                signData = info.data;
                // The cache is only written when a user is still logged in.
                if (NineShowApplication.mUserBase != null) {
                    NineShowApplication.mUserBase.mSignDataNew = info.data;
                }
                ToastUtil.show(SignNewActivity.this, successText);
            } else {
                ToastUtil.show(SignNewActivity.this, "签到失败：" + info.getMessage());
            }
            showSignData();
        }

        @Override
        public void onFailure() {
            ToastUtil.show(SignNewActivity.this, "网络连接失败，请检查网络");
            // Redraws with the unchanged data, which re-enables the button disabled before the
            // request.
            showSignData();
        }
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }
}
