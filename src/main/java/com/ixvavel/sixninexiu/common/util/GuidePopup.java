package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 新手引导：引导图盖在整个页面上，点一下收起。
 */
public class GuidePopup {

    public static void show(Activity activity, final View guideView) {
        if (activity == null || activity.isFinishing() || guideView.getParent() != null) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        guideView.setClickable(true);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
                content.removeView(guideView);
            }
        });
        guideView.setVisibility(View.VISIBLE);
        content.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
