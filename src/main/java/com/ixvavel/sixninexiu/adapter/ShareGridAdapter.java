/*
 * Maps each share channel key to its display label in the share panel grid; the list of keys is
 * fixed at construction.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.ixvavel.sixninexiu.R;

/**
 * 分享面板的格子：每个分享渠道的键（wx_frend、wx_circle、qq_frend、qq_zone、wb）显示为渠道名称
 */
public class ShareGridAdapter extends BaseAdapter {

	private Activity context;
	private List<String> keys;

	public ShareGridAdapter(Activity context, List<String> keys) {
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return keys != null ? keys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept; the label view is looked up on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_share, null);
		}
		((TextView) convertView.findViewById(R.id.tv_share_name)).setText(nameOf(keys.get(position)));
		return convertView;
	}

	/**
	 * Each comparison calls equals on the literal, so a null key returns null without a
	 * NullPointerException. An unknown key is shown as it is; for example, email appears as email.
	 */
	private static String nameOf(String key) {
		if ("wx_frend".equals(key)) {
			return "微信好友";
		} else if ("wx_circle".equals(key)) {
			return "朋友圈";
		} else if ("qq_frend".equals(key)) {
			return "QQ好友";
		} else if ("qq_zone".equals(key)) {
			return "QQ空间";
		} else if ("wb".equals(key)) {
			return "新浪微博";
		}
		return key;
	}
}
