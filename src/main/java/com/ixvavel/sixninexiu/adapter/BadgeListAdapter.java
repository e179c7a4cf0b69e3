/*
 * Turns a list of image URLs into badge cells, one item_badge view per URL. Each image loads
 * through Universal Image Loader as an RGB_565 bitmap with no placeholder.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 个人页横向徽章条：每个地址显示一枚徽章图片
 */
public class BadgeListAdapter extends BaseAdapter {

	private Activity context;
	private List<String> urls;
	private DisplayImageOptions options;

	public BadgeListAdapter(Activity context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null URL list gives an empty strip.
		return urls != null ? urls.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_badge, null);
		}
		// No holder is cached in the tag, so the ImageView is looked up again on every bind.
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_badge);
		ImageLoader.getInstance().displayImage(urls.get(position), icon, options);
		return convertView;
	}
}
