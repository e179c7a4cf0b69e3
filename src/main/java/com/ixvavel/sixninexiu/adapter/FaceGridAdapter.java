/*
 * Serves one page of the face panel: face cells from faceResIds2 for common faces or faceResIds3
 * for VIP faces, then a delete cell. page times pageSize gives the page's start in the id array,
 * and faceCount gives how many faces the page holds. getItemId maps a cell to its index in the
 * combined face-name order.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.ApiConstants;

/**
 * 表情面板的一页：普通表情每页20个，VIP表情每页21个，最后一格是删除键。
 * 格子的 itemId 是表情在表情名数组里的序号：普通表情从0开始，VIP表情排在全部普通表情之后
 */
public class FaceGridAdapter extends BaseAdapter {

	private static final int COMMON_PAGE_SIZE = 20;
	private static final int VIP_PAGE_SIZE = 21;

	private Context context;
	private int page;
	private boolean vip;

	public FaceGridAdapter(Context context, int page, boolean vip) {
		this.context = context;
		this.page = page;
		this.vip = vip;
	}

	private int[] faceIds() {
		return vip ? ApiConstants.faceResIds3 : ApiConstants.faceResIds2;
	}

	private int pageSize() {
		return vip ? VIP_PAGE_SIZE : COMMON_PAGE_SIZE;
	}

	/**
	 * Faces on this page; the last page may hold fewer than a full page.
	 */
	private int faceCount() {
		// Example: if faceResIds2 held 45 ids, common page 2 leaves 45 − 40 = 5 faces; a page past
		// the end gives a negative left, clamped to 0, so only the delete cell shows.
		int left = faceIds().length - page * pageSize();
		return Math.max(0, Math.min(pageSize(), left));
	}

	@Override
	public int getCount() {
		// One more cell for the delete key.
		return faceCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Example: VIP page 1, position 3 gives index 21 + 3 = 24, returned as faceResIds2.length
		// + 24. The delete cell gets an id by the same rule, one past the page's last face.
		int index = page * pageSize() + position;
		return vip ? ApiConstants.faceResIds2.length + index : index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_face, null);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.iv_face);
		// The last cell is the delete key, also on a page with no faces.
		if (position == getCount() - 1) {
			face.setImageResource(android.R.drawable.ic_input_delete);
		} else {
			// Same offset as getItemId, without the VIP shift, because it indexes the VIP array
			// itself.
			face.setImageResource(faceIds()[page * pageSize() + position]);
		}
		return convertView;
	}
}
