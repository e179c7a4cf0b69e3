/*
 * Base for fragments that build their view through createView, optionally hook a back button,
 * listen to local broadcasts and report page statistics. Subclasses opt into broadcasts by
 * returning true from shouldRegisterReceiver and adding actions in addFilterActions. onCreate then
 * registers a receiver that forwards to onReceive, and onDestroy unregisters it. Page start and
 * end are reported only when getPageName is not empty.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.broadcast.LocalBroadcastManager;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public abstract class BaseFragment extends Fragment implements LocalBroadcastManager.BroadcastListener {
    private String tag = "BaseFragment";
    private BroadcastReceiver receiver;
    protected View contentView;

    protected abstract View createView(LayoutInflater inflater);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus.init runs only when getActivity() is non-null.
        if (getActivity() != null) {
            EventBus.init();
        }

        // onDestroy checks this again, so the answer must stay the same for the whole lifetime;
        // receiver is only set when it was true here.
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
        // Resume and pause report only while visible, and visibility changes report only while
        // resumed, so each start pairs with one end.
        if (!TextUtils.isEmpty(getPageName()) && getUserVisibleHint()) {
            StatsReporter.onPageStart(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName()) && getUserVisibleHint()) {
            StatsReporter.onPageEnd(getPageName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes also report page start or end, gated by isResumed().
        if (isResumed() && !TextUtils.isEmpty(getPageName())) {
            if (isVisibleToUser) {
                StatsReporter.onPageStart(getPageName());
            } else {
                StatsReporter.onPageEnd(getPageName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back-button lookup and the returned view both use contentView, so createView must
        // return the finished root.
        contentView = createView(inflater);
        if (showBackButton()) {
            bindBackButton();
        }
        return contentView;
    }

    private void bindBackButton() {
        // Layouts without left_btn get no back handler.
        if (contentView.findViewById(R.id.left_btn) != null) {
            contentView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.finishPage(getActivity());
                }
            });
        }
    }

    /**
     * 是否显示后退按钮，默认显示
     */
    protected boolean showBackButton() {
        return true;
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

    public String getPageName() {
        return "";
    }

}
