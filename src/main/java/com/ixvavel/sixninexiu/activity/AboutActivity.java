/*
 * Shows the app name followed by the installed version name under a "关于" title bar, and the left
 * button closes the page. The version is read from the package manager for this app's own package.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * 关于：应用名、版本号和简介。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("关于");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the package lookup throws NameNotFoundException, version becomes an empty string. The
        // label then reads the app name plus a trailing space instead of failing.
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + version);
    }

    @Override
    protected String getActStatisticsTag() {
        return getClass().getSimpleName();
    }
}
