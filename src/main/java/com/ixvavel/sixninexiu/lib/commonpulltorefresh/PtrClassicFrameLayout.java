/*
 * Builds a two-line text header for the pull-to-refresh container and keeps its wording in step
 * with the container's status. Each constructor builds the header once, registers it through
 * setHeaderView, then shows the starting text. Later changes arrive through the onStatusChanged
 * override. Each entry into COMPLETE records the time, and from then on a second line shows the
 * last refresh as hours and minutes.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带经典文字头部的下拉刷新容器：头部显示当前状态和上次刷新时间。
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView titleView;
    private TextView lastUpdateView;
    /**
     * Zero means no refresh has completed yet, which keeps the time line hidden.
     */
    private long lastUpdateTime = 0;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        Context context = getContext();
        // 14dp converted to pixels for the screen density, used as the top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setGravity(Gravity.CENTER);
        header.addView(titleView);

        lastUpdateView = new TextView(context);
        lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        lastUpdateView.setTextColor(Color.GRAY);
        lastUpdateView.setGravity(Gravity.CENTER);
        lastUpdateView.setVisibility(GONE);
        header.addView(lastUpdateView);

        setHeaderView(header);
        // The hook is called directly because the parent's setStatus only reports changes, and its
        // status already starts as INIT.
        onStatusChanged(STATUS_INIT);
    }

    @Override
    protected void onStatusChanged(byte newStatus) {
        switch (newStatus) {
            case STATUS_RELEASE_TO_REFRESH:
                titleView.setText("释放立即刷新");
                break;
            case STATUS_LOADING:
                titleView.setText("正在刷新...");
                break;
            case STATUS_COMPLETE:
                titleView.setText("刷新完成");
                // Stamped on each transition into COMPLETE, so the time is that of the latest
                // finished refresh.
                lastUpdateTime = System.currentTimeMillis();
                break;
            default:
                titleView.setText("下拉刷新");
                break;
        }
        // Runs after every status change, so once a refresh has finished, the line stays visible
        // and repeats the stored time. For example, a refresh that ended at 14:05 keeps showing
        // 14:05 until the next one completes.
        if (lastUpdateTime > 0) {
            String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(lastUpdateTime));
            lastUpdateView.setText("上次更新: " + time);
            lastUpdateView.setVisibility(VISIBLE);
        }
    }
}
