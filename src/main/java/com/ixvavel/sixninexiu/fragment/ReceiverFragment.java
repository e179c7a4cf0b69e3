/*
 * Fragment base that can listen to local broadcasts and report page statistics, leaving view
 * creation to subclasses. Subclasses enable listening by returning true from
 * shouldRegisterReceiver and adding actions in addFilterActions; onCreate then registers a
 * receiver that forwards to onReceive, and onDestroy unregisters it. Page start and end go to
 * StatsReporter from resume, pause and visibility changes, only when getPageName is not empty.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.broadcast.LocalBroadcastManager;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;

public class ReceiverFragment extends Fragment implements LocalBroadcastManager.BroadcastListener {
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            EventBus.init();
        }

        // onDestroy repeats this check, so the answer must not change between create and destroy,
        // or the receiver set here is left registered or was never created.
        if (shouldRegisterReceiver()) {
            receiver = this.getBroadcastManager().createReceiver(this);
            IntentFilter filter = new IntentFilter();
            addFilterActions(filter);
            this.getBroadcastManager().registerReceiver(receiver, filter);
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Reports only while visible; setUserVisibleHint covers visibility changes while resumed,
        // so starts and ends stay paired.
        if(getUserVisibleHint()&&!TextUtils.isEmpty(getPageName())){
            StatsReporter.onPageStart(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()&& !TextUtils.isEmpty(getPageName())){
            StatsReporter.onPageEnd(getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page stats also follow visibility changes, gated by isResumed().
        if(isResumed()&& !TextUtils.isEmpty(getPageName())){
            if(isVisibleToUser){
                StatsReporter.onPageStart(getPageName());
            }else{
                StatsReporter.onPageEnd(getPageName());
            }

        }
    }

    public String getPageName() {
        return "";
    }

    /**
     * 获取注册广播
     */
    private LocalBroadcastManager getBroadcastManager() {
        return EventBus.getInstance().getBroadcastManager();
    }

    public void addFilterActions(IntentFilter filter) {

    }

    public boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public void onReceive(String action, int type, Bundle extra) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldRegisterReceiver()) {
            this.getBroadcastManager().unregisterReceiver(receiver);
        }
    }
}
