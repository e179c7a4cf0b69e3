/*
 * Binds DynamicAboutMeInfo items into item_dynamic_about_me rows, showing the sender's avatar,
 * nickname, formatted time and message plus a preview of the dynamic it refers to. The preview is
 * the first photo thumbnail when the dynamic has photos, and its text otherwise. Tapping the row
 * opens AnchorDynamicDetailFragment in SubPageActivity with toPage 1. Rows are recycled through a
 * ViewHolder, so each branch of getView resets the visibility and click listener an earlier
 * binding may have set. All text goes through format.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfo;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.TimeUtil;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 与我相关的动态消息：评论者头像、昵称、时间、评论内容，以及被评论的动态摘要；点击打开动态详情的评论页
 */
public class DynamicAboutMeAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Optional; when null, format returns the text without formatContent.
	 */
	private AppInitHelper helper;
	private List<DynamicAboutMeInfo> items;
	private DisplayImageOptions options;

	public DynamicAboutMeAdapter(Activity context, AppInitHelper helper, List<DynamicAboutMeInfo> items) {
		this.context = context;
		this.helper = helper;
		this.items = items;
		// RGB_565 halves the memory of each decoded bitmap compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row; recycled rows get their holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_dynamic_about_me, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.dynamicText = (TextView) convertView.findViewById(R.id.tv_dynamic);
			holder.dynamicPhoto = (ImageView) convertView.findViewById(R.id.iv_dynamic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DynamicAboutMeInfo info = items.get(position);
		holder.nickname.setText(info.getNickname());
		// An empty addtime leaves the time blank instead of passing it to formatTime.
		holder.time.setText(TextUtils.isEmpty(info.getAddtime()) ? "" : "" + TimeUtil.formatTime(info.getAddtime()));
		ImageLoader.getInstance().displayImage(info.getHeadimage(), holder.avatar, options);
		// format turns a null message into an empty text.
		holder.content.setText(format(info.getContent()));

		// Final because the click listener below reads it later.
		final Dynamic dynamic = info.getDynamicInfo();
		if (dynamic != null) {
			// A dynamic with photos shows its first thumbnail; a text dynamic shows its text.
			if (dynamic.getPhoto() != null && dynamic.getPhoto().size() > 0) {
				// Both views get an explicit visibility, since a recycled row may have shown the
				// other kind of preview.
				holder.dynamicPhoto.setVisibility(View.VISIBLE);
				holder.dynamicText.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(dynamic.getPhoto().get(0).getPhotothumburl(),
						holder.dynamicPhoto, options);
			} else {
				holder.dynamicPhoto.setVisibility(View.GONE);
				holder.dynamicText.setVisibility(View.VISIBLE);
				holder.dynamicText.setText(format(dynamic.getContent()));
			}
			// A new listener is set on every bind so a recycled row opens the dynamic at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
					intent.putExtra("id", dynamic.getDynamicid());
					// These are the same extras DynamicAdapter.openDetail sends for toPage 1,
					// except that no type extra is put here.
					intent.putExtra("toPage", 1);
					context.startActivity(intent);
				}
			});
		} else {
			holder.dynamicPhoto.setVisibility(View.GONE);
			holder.dynamicText.setVisibility(View.GONE);
			// Clears a listener left from a recycled row, so a row without a dynamic cannot open
			// an earlier row's dynamic.
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	private CharSequence format(String text) {
		// Null text becomes an empty builder, so callers can pass absent fields as they are.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		return helper != null ? helper.formatContent(builder) : builder;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView content;
		TextView dynamicText;
		ImageView dynamicPhoto;
	}
}
