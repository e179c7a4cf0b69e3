/*
 * A centred, single-line TextView serves as a pager title. The navigator's onSelected and
 * onDeselected calls switch its text between selectedColor and normalColor, while onEnter and
 * onLeave do nothing here and are left for subclasses. Both colours start at 0, which is a fully
 * transparent colour int, so set them through the setters before the first callback.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 文字标题：选中时用选中色，否则用普通色。
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    /** 普通色 */
    protected int normalColor;
    /** 选中色 */
    protected int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // Ten dp is converted to pixels for the screen density and used as side padding to keep
        // neighbouring titles apart; text too long for one line is cut with an ellipsis at the
        // end.
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
