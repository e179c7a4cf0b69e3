/*
 * Hosts a ZodiacFragment in the R.id.main container, keeps the screen on, and reports pause and
 * resume to the analytics agent. Key presses, activity results and new intents are all handed to
 * the fragment found in that container.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.ZodiacFragment;
import com.umeng.analytics.MobclickAgent;

public class ZodiacActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ns_sub_main);
        ZodiacFragment fragment = new ZodiacFragment();
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is replaced on every creation, including recreation, so a restored fragment
        // is swapped for a new instance.
        ft.replace(R.id.main, fragment);
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ZodiacFragment lf = (ZodiacFragment) getSupportFragmentManager().findFragmentById(R.id.main);
        // Every key event, not only back, is decided by the fragment. The activity's own key
        // handling never runs unless the fragment does it.
        return lf.handleBackKey(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
        // The result is forwarded to the fragment directly, without calling the activity's super
        // method.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 退出上一个房间
        ZodiacFragment lf = (ZodiacFragment) getSupportFragmentManager().findFragmentById(R.id.main);
        // The current room is exited first. Then this activity finishes and starts again with the
        // new intent, so a fresh activity and fragment handle it.
        lf.exitRoom();
        this.finish();
        this.startActivity(intent);
    }
}
