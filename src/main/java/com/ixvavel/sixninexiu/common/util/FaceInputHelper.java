/*
 * Drives an emoji panel under an EditText that is inflated only when first needed. The first show
 * swaps the ViewStub for a layout holding a ViewPager, with one GridView page for every 20 faces.
 * Later calls to show and hide only change the panel's visibility. A tap on a grid cell becomes a
 * text edit at the cursor, using AppInitHelper's face names and parser. Showing the panel hides
 * the soft keyboard first.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FaceGridAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论输入框下方的表情面板：第一次打开时把 ViewStub 换成普通表情的分页宫格，点表情把 "[名] " 插到光标处，
 * 每页最后一格删除光标前的一个表情或一个字
 */
public class FaceInputHelper {

	/**
	 * Faces per page, used to count pages; how many cells each grid shows comes from
	 * FaceGridAdapter.
	 */
	private static final int PAGE_SIZE = 20;

	private Activity activity;
	private EditText editText;
	private ViewStub faceStub;
	private View panel;
	/**
	 * Shared AppInitHelper instance that supplies the face names and turns a face's text into what
	 * gets inserted.
	 */
	private AppInitHelper faceManager;

	public FaceInputHelper(Activity activity, EditText editText, ViewStub faceStub) {
		this.activity = activity;
		this.editText = editText;
		this.faceStub = faceStub;
		this.faceManager = AppInitHelper.getInstance();
	}

	/** 收起软键盘，显示表情面板 */
	public void showFacePanel() {
		CommonUtils.hideSoftInput(activity);
		// A ViewStub can be inflated only once, so the inflated panel is kept and reused from then
		// on.
		if (panel == null) {
			faceStub.setLayoutResource(R.layout.face_input_panel);
			panel = faceStub.inflate();
			buildPages((ViewPager) panel.findViewById(R.id.face_input_pager));
		}
		panel.setVisibility(View.VISIBLE);
	}

	/** 收起表情面板；面板原本开着时返回 true */
	public boolean hideFacePanel() {
		if (isFacePanelShowing()) {
			panel.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public boolean isFacePanelShowing() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	private void buildPages(ViewPager pager) {
		int faceCount = ApiConstants.faceResIds2.length;
		// Ceiling division: with 45 faces, (45 + 19) / 20 = 3 pages; with 40 faces, 59 / 20 = 2.
		int pageCount = (faceCount + PAGE_SIZE - 1) / PAGE_SIZE;
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {
			GridView grid = (GridView) View.inflate(activity, R.layout.live_room_face_gridview, null);
			grid.setAdapter(new FaceGridAdapter(activity, i, false));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last cell of every page acts as the delete key. Every other cell inserts
					// the face at the index the adapter returns as the item id.
					if (position == parent.getAdapter().getCount() - 1) {
						deleteFace();
					} else {
						insertFace((int) id);
					}
				}
			});
			pages.add(grid);
		}
		pager.setAdapter(new FacePagerAdapter(pages));
	}

	private void insertFace(int face) {
		// getSelectionStart gives -1 when there is no cursor, so the insert falls back to the
		// start of the text.
		int pos = Math.max(editText.getSelectionStart(), 0);
		editText.getText().insert(pos, faceManager.parseFaceText(faceManager.getFaceNames()[face] + " "));
	}

	/** 光标前是完整的 "[名] " 时整个删掉，否则删一个字 */
	private void deleteFace() {
		int start = editText.getSelectionStart();
		String content = editText.getText().toString();
		// Nothing is deleted when the cursor is at the start of the field or the field is empty.
		if (start <= 0 || TextUtils.isEmpty(content)) {
			return;
		}
		String before = content.substring(0, start);
		int tagStart = before.lastIndexOf("[");
		// Example: with "hi[smile] " and the cursor at 10, the text before the cursor ends with "]
		// " and the last "[" is at 2, so characters 2 to 10 are removed together. With "hi", only
		// the "i" is removed.
		if (before.endsWith("] ") && tagStart >= 0) {
			editText.getText().delete(tagStart, start);
		} else {
			editText.getText().delete(start - 1, start);
		}
	}
}
