/*
 * Hosts a SystemMsgFragment in the shared container layout. The fragment is added only on first
 * creation, because after recreation the fragment manager restores it, and adding it again would
 * stack a duplicate.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.SystemMsgFragment;

public class SystemMsgActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragmentactivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.container, new SystemMsgFragment()).commit();
        }
    }
}
