/*
 * Lists the image paths the media store returns, newest first, in a grid where each tap toggles a
 * path in or out of a selection capped at MAX_PHOTOS. Cells are numbered in the order they were
 * tapped. setContentView runs the query once, before the empty-state text and the adapter read the
 * list. The adapter and the click listener share both lists: photos stays fixed after loading,
 * while selected changes with each tap and drives the cell badges and the next button's count.
 * Next hands selected to ShowMorePicActivity with selectType 2 and closes this picker.
 */
package com.ixvavel.sixninexiu.view.photowings;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图发动态：列出媒体库里的图片（新的在前），最多选 9 张，下一步进 ShowMorePicActivity
 */
public class PhtotoWingsActivity extends BaseActivity {

	/**
	 * Cap on the selection: once this many are picked, a tap on an unselected photo only shows a
	 * toast, and the next button shows the count out of this value.
	 */
	static final int MAX_PHOTOS = 9;

	/**
	 * Local file paths in DATE_ADDED descending order; a grid position indexes straight into this
	 * list.
	 */
	private List<String> photos = new ArrayList<String>();
	/**
	 * Paths in tap order; a path's index plus one is the number on its cell, so removing one
	 * renumbers all later picks (picks A, B, C, then removing A makes B show 1 and C show 2).
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private TextView nextButton;
	private PhotoAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_photo_wings);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextButton = (TextView) findViewById(R.id.right_tv);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection never reaches ShowMorePicActivity from this screen.
				if (selected.isEmpty()) {
					ToastUtil.show(PhtotoWingsActivity.this, "请选择图片");
					return;
				}
				Intent intent = new Intent(PhtotoWingsActivity.this, ShowMorePicActivity.class);
				intent.putStringArrayListExtra("photoList", selected);
				// Type 2 makes ShowMorePicActivity use photoList as is, without inserting a taken
				// photo.
				intent.putExtra("selectType", 2);
				startActivity(intent);
				// Finishing drops the picker from the back stack, so leaving the publish screen
				// does not come back here.
				finish();
			}
		});
		// Must come before the empty-state check and the adapter, since both read photos right
		// away; the query runs on the main thread.
		loadPhotos();
		findViewById(R.id.no_data_text).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// Deselecting is allowed even at the cap; only adding is limited.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= MAX_PHOTOS) {
					ToastUtil.show(PhtotoWingsActivity.this, "最多选择" + MAX_PHOTOS + "张图片");
					return;
				} else {
					selected.add(path);
				}
				nextButton.setText(selected.isEmpty() ? "下一步" : "下一步(" + selected.size() + "/" + MAX_PHOTOS + ")");
				// Every cell is redrawn because a removal can change the numbers on other cells.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves photos empty, so the no-data text is shown and the grid has no
		// cells.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested.
				photos.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; the image, badge text and visibility are all set below,
			// so no badge from an earlier position stays.
			if (convertView == null) {
				convertView = View.inflate(PhtotoWingsActivity.this, R.layout.item_photo_pick, null);
			}
			String path = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_photo));
			// indexOf is -1 for an unselected path; the badge is then hidden with INVISIBLE, which
			// keeps its space in the layout.
			int index = selected.indexOf(path);
			TextView check = (TextView) convertView.findViewById(R.id.tv_check);
			check.setText(index >= 0 ? String.valueOf(index + 1) : "");
			check.setVisibility(index >= 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
