/*
 * TabHost whose tabs hold empty content views, while the real pages are Fragments shown in an
 * outside container. setup must run before addTab because it supplies the context, FragmentManager
 * and container. Each tab change goes through onTabChanged into doTabChanged, which detaches the
 * previous tab's fragment and attaches or creates the new one. lastTab records which tab is
 * attached, and attached holds back all fragment work until the view is in a window. At that point
 * onAttachedToWindow matches fragments found in the FragmentManager to the current tab.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 首页底部标签栏：每个标签对应一个 Fragment，切换标签时切换 Fragment（以标签名为 tag 加入 FragmentManager）。
 * 布局中 id 为 android:id/tabhost，内含 android:id/tabs（TabWidget）与 android:id/tabcontent。
 * 与 support 库的 FragmentTabHost 不同，放 Fragment 的容器（setup 的 containerId）可以在标签栏之外：
 * 主页把内容区放在标签栏上方，隐藏标签栏（setVisibility）时内容区仍然显示。
 */
public class JXFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Kept in addTab order. Each entry caches its fragment once that fragment is created or found
     * by tag.
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabHost.OnTabChangeListener onTabChangeListener;
    /**
     * The tab whose fragment is attached in the container, or null before the first switch.
     */
    private TabInfo lastTab;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow. Fragment transactions are
     * made only while it is true.
     */
    private boolean attached;

    private static final class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        /**
         * Null until the fragment is first created or found in the FragmentManager.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /** 标签自己的内容区放一个空 View，真正的页面是容器里的 Fragment */
    private static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            // A zero minimum size keeps the placeholder from taking space in the tab content area.
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public JXFragmentTabHost(Context context) {
        super(context, null);
    }

    public JXFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** containerId 为放 Fragment 的容器，它在本 Activity 的界面里即可 */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // The superclass listener is set directly because setOnTabChangedListener is overridden
        // below.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        // Outside listeners are stored, not installed, so they cannot replace this class as the
        // TabHost listener. onTabChanged forwards to them.
        onTabChangeListener = listener;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        // The content factory uses the context from setup, so setup must come first.
        tabSpec.setContent(new EmptyTabFactory(context));
        TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
        if (attached) {
            // 重建时 FragmentManager 里可能已有这个标签的页面：先脱开，切到它时再接上
            info.fragment = fragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                fragmentManager.beginTransaction().detach(info.fragment).commit();
            }
        }
        tabs.add(info);
        // tabs is updated before this call, so a tab change it raises can already find the new
        // entry.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fragments already in the FragmentManager are matched by tag. The current tab's fragment
        // stays attached and becomes lastTab, and the others are detached in one transaction.
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        attached = true;
        // The same transaction then shows the current tab if it had no attached fragment. If it
        // did, lastTab already equals that tab and nothing is added.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // The transaction runs at once instead of waiting in the main thread's queue.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Until the view is attached again, tab changes only reach the outside listener, and the
        // next attach matches fragments afresh.
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        // The outside listener runs after commit. commit is asynchronous, so the new fragment may
        // not be attached yet.
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    /** 脱开上一个标签的页面，接上（第一次时创建）这个标签的页面 */
    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            // If tags repeat, the last matching tab wins.
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        // An unknown tag, or the tab already shown, returns ft as given, which may be null.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // The fragment is added under the tab's tag so findFragmentByTag in addTab or
            // onAttachedToWindow finds it after recreation.
            newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
