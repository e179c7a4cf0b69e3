/*
 * Lists an anchor's videos with cover, title and upload time, and adds a review status outside
 * visitor mode. The loader options for the covers are built once in the constructor and reused for
 * every row.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorVideoDatas;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 主播主页的视频列表：封面、标题和上传时间。mode 0 为访客查看，只列视频；其他 mode 还显示审核状态
 */
public class VideoListAdapter extends BaseAdapter {

	/** 访客查看 */
	public static final int MODE_VISITOR = 0;

	private Activity context;
	private List<AnchorVideoDatas.Video> videos;
	/**
	 * Only compared with MODE_VISITOR; any other value shows the review status.
	 */
	private int mode;
	private DisplayImageOptions options;

	public VideoListAdapter(Activity context, List<AnchorVideoDatas.Video> videos, int mode) {
		this.context = context;
		this.videos = videos;
		this.mode = mode;
		// RGB_565 keeps no alpha and uses half the memory of ARGB_8888. The same default picture
		// is shown while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren).build();
	}

	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_video, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_video_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_video_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_video_time);
			holder.state = (TextView) convertView.findViewById(R.id.tv_video_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnchorVideoDatas.Video video = videos.get(position);
		holder.title.setText(video.getTitle());
		holder.time.setText(video.getAddtime());
		ImageLoader.getInstance().displayImage(video.getCover(), holder.cover, options);
		// Visibility is set in both branches on every bind, so a recycled row does not keep the
		// wrong state.
		if (mode == MODE_VISITOR) {
			holder.state.setVisibility(View.GONE);
		} else {
			holder.state.setVisibility(View.VISIBLE);
			// 1 passed, 2 refused, anything else still under review.
			holder.state.setText(video.getStatus() == 1 ? "已通过" : video.getStatus() == 2 ? "未通过" : "审核中");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView cover;
		TextView title;
		TextView time;
		TextView state;
	}
}
