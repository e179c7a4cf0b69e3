/*
 * Each position reports a group id; a change from the previous position's id starts a new group,
 * which shows a header view.
 */
package com.ixvavel.sixninexiu.lib.view.sticklistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyListHeadersListView 的分组适配器：相邻且 getHeaderId 相同的条目属于同一组，
 * 每组第一条上方显示 getHeaderView 给出的组头，列表顶部的组头悬停。
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
