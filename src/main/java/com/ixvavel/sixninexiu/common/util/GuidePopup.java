/*
 * Shows a caller-built view over the whole screen in a translucent full-screen dialog that closes
 * when the view is tapped.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/**
 * 新功能引导：把引导图铺满整个屏幕盖在页面上，点任意处关掉。
 */
public class GuidePopup {

    public static void show(Activity activity, View guideView) {
        // A finishing activity can no longer host a new dialog window, so nothing is shown in that
        // case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
