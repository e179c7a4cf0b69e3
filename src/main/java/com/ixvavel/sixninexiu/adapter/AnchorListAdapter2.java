/*
 * Lays out anchor posters two to a ListView row. Each row view holds a left and a right
 * CellHolder, and getView maps row n to anchors 2n and 2n+1 before passing each one to bindCell.
 * bindCell is static and takes every setting as an argument, so it fills a cell without needing an
 * adapter instance. pkMode and showFans are fixed at construction and passed to every bindCell
 * call; the three-argument constructor leaves showFans off.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播大厅主播海报列表，每行两个主播（封面、昵称、在线人数、直播标记），点击进入直播间或主播主页
 */
public class AnchorListAdapter2 extends BaseAdapter {

	private Activity context;
	private List<AnchorInfo> anchors;
	/**
	 * PK pages mark every cover with a PK label.
	 */
	private boolean pkMode;
	/**
	 * The PK show page counts fans instead of viewers.
	 */
	private boolean showFans;
	private DisplayImageOptions options;

	public AnchorListAdapter2(Activity context, List<AnchorInfo> anchors, boolean pkMode) {
		this(context, anchors, pkMode, false);
	}

	public AnchorListAdapter2(Activity context, List<AnchorInfo> anchors, boolean pkMode, boolean showFans) {
		this.context = context;
		this.anchors = anchors;
		this.pkMode = pkMode;
		this.showFans = showFans;
		// Covers show the anthor_moren drawable while loading, for an empty URL and on failure,
		// and decode as RGB_565.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren).build();
	}

	@Override
	public int getCount() {
		// Two anchors per row, rounded up: 5 anchors give 3 rows, the last with only a left cell.
		if (anchors == null) {
			return 0;
		}
		return (anchors.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left anchor of the row; for example, row 2 returns anchor 4.
		return anchors.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			holder = new RowHolder();
			convertView = View.inflate(context, R.layout.item_anchor_grid, null);
			holder.left = new CellHolder(convertView.findViewById(R.id.item_left));
			holder.right = new CellHolder(convertView.findViewById(R.id.item_right));
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		// The left index 2n is always below the size, because getCount rounds up.
		bindCell(context, holder.left, anchors.get(position * 2), options, pkMode, showFans);
		// With an odd count the right cell gets null: for 5 anchors, row 2 asks for index 5, which
		// is not below size 5, so the cell is left empty.
		bindCell(context, holder.right, anchors.size() > position * 2 + 1 ? anchors.get(position * 2 + 1) : null,
				options, pkMode, showFans);
		return convertView;
	}

	/**
	 * Fills one poster cell. A missing anchor leaves the cell invisible, so the left cell keeps its
	 * width. Also used by the grouped hall list.
	 */
	static void bindCell(final Activity context, CellHolder cell, final AnchorInfo anchor,
			DisplayImageOptions options, boolean pkMode, boolean showFans) {
		if (anchor == null) {
			cell.root.setVisibility(View.INVISIBLE);
			// Clearing the listener keeps a recycled cell, now hidden, from opening the anchor it
			// showed before.
			cell.root.setOnClickListener(null);
			return;
		}
		cell.root.setVisibility(View.VISIBLE);
		cell.title.setText(anchor.getNickname());
		// Fan and viewer counts both show 0 when the server sends no value.
		if (showFans) {
			cell.count.setText((anchor.getFanscount() == null ? "0" : anchor.getFanscount()) + "粉丝");
		} else {
			cell.count.setText((anchor.getUsercount() == null ? "0" : anchor.getUsercount()) + "在线");
		}
		// Status 1 marks a live anchor, and the tap handler below uses the same test to choose
		// between the room and the home page.
		cell.liveTag.setVisibility(anchor.getStatus() == 1 ? View.VISIBLE : View.GONE);
		cell.pkTag.setVisibility(pkMode ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(anchor.getPhonehallposter(), cell.cover, options);
		// Covers keep the 3:8 proportion of the hall lists: 3/8 of the screen width minus the gaps.
		ViewGroup.LayoutParams params = cell.cover.getLayoutParams();
		// Worked example: on a screen 1080 px wide at density 3, 10dp is 30 px, so the height is
		// (1080 - 30) * 3 / 8 = 393 after integer division.
		params.height = (context.getWindowManager().getDefaultDisplay().getWidth()
				- CommonUtils.dip2px(context, 10F)) * 3 / 8;
		cell.cover.setLayoutParams(params);
		// Set again on every bind so that the listener captures the anchor the cell currently
		// shows.
		cell.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (anchor.getStatus() == 1) {
					CommonUtils.enterLiveRoom(context, anchor);
				} else {
					Intent intent = new Intent(context, SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", anchor.getUid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}

	static class CellHolder {
		View root;
		ImageView cover;
		TextView title;
		TextView count;
		TextView liveTag;
		TextView pkTag;

		/**
		 * Both cells share the same child ids, so each lookup is scoped to its own cell root.
		 */
		CellHolder(View root) {
			this.root = root;
			cover = (ImageView) root.findViewById(R.id.iv_cover);
			title = (TextView) root.findViewById(R.id.tv_title);
			count = (TextView) root.findViewById(R.id.tv_count);
			liveTag = (TextView) root.findViewById(R.id.tv_live_tag);
			pkTag = (TextView) root.findViewById(R.id.tv_pk_tag);
		}
	}

	static class RowHolder {
		CellHolder left;
		CellHolder right;
	}
}
