package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 首页底部标签栏：每个标签对应一个 Fragment，切换标签时切换 Fragment（以标签名为 tag 加入 FragmentManager）。
 * 布局中 id 为 android:id/tabhost，内含 android:id/tabs（TabWidget）与 android:id/tabcontent。
 */
public class JXFragmentTabHost extends FragmentTabHost {

    public JXFragmentTabHost(Context context) {
        super(context);
    }

    public JXFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
