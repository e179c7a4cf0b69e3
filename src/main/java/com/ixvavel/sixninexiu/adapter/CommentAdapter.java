/*
 * Binds a list of CommentData into item_comment rows, each with an avatar, nickname, formatted
 * time and text. getView reuses recycled rows through a ViewHolder kept as the row's tag. It takes
 * the time from addtime or else curtime, and in MODE_PRAISE it fills an empty like with a fixed
 * text. It puts a reply prefix before the content and passes the whole text to
 * AppInitHelper.formatContent when a helper was given.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态详情里的喜欢/评论列表：头像、昵称、时间和内容（表情转成图片）
 */
public class CommentAdapter extends BaseAdapter {

	/** 喜欢列表 */
	public static final int MODE_PRAISE = 0;

	/**
	 * Used to inflate each row.
	 */
	private Activity context;
	private List<CommentData> comments;
	/**
	 * Optional; when null the built text is shown without formatContent.
	 */
	private AppInitHelper helper;
	/**
	 * Only compared with MODE_PRAISE; any other value shows the content as it comes.
	 */
	private int mode;
	private DisplayImageOptions options;

	public CommentAdapter(Activity context, List<CommentData> comments, AppInitHelper helper, int mode) {
		this.context = context;
		this.comments = comments;
		this.helper = helper;
		this.mode = mode;
		// RGB_565 stores two bytes per pixel, half of ARGB_8888, which keeps avatar bitmaps small.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is inflated; recycled rows get them back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_comment, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentData comment = comments.get(position);
		holder.nickname.setText(comment.getNickname());
		// Likes carry addtime; a comment just sent locally carries curtime instead.
		String time = !TextUtils.isEmpty(comment.getAddtime()) ? comment.getAddtime()
				: (comment.getCurtime() > 0 ? String.valueOf(comment.getCurtime()) : "");
		// An empty time leaves the label blank; e.g. no addtime and a curtime of 0 give "" and
		// formatTime is not called.
		holder.time.setText(TextUtils.isEmpty(time) ? "" : "" + TimeUtil.formatTime(time));
		ImageLoader.getInstance().displayImage(comment.getHeadimage(), holder.avatar, options);

		String content = comment.getContent();
		// Applies only in MODE_PRAISE; in comment mode an empty content stays empty.
		if (mode == MODE_PRAISE && TextUtils.isEmpty(content)) {
			content = "喜欢了这条动态";
		}
		// Keeps the append below from receiving null in comment mode.
		if (content == null) {
			content = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// A reply needs both a positive touid and a target nickname; e.g. touid 0 shows only the
		// content.
		if (comment.getTouid() > 0 && !TextUtils.isEmpty(comment.getTonickname())) {
			builder.append("回复 ").append(comment.getTonickname()).append("：");
		}
		builder.append(content);
		// formatContent gets the reply prefix as well as the content.
		if (helper != null) {
			holder.content.setText(helper.formatContent(builder));
		} else {
			holder.content.setText(builder);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView content;
	}
}
