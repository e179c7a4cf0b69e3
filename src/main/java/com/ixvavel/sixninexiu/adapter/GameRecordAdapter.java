/*
 * Shows the zodiac game draw history, one row per ZodiacHistoryItem: the time, the outer result
 * and, when there is one, the inner result. The caller supplies the icon array, indexed by result
 * id minus one. bindResult turns an id and name into an icon and label, and clears the icon for an
 * id outside the array. getView hides the inner pair when the outer result is 13 or 14, or when
 * the inner id is not positive.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ZodiacHistoryItem;

import java.util.List;

/**
 * 十二生肖开奖记录：时间、外圈结果（图标和名称）和内圈结果。
 * 图标数组按结果 id 排列：id 1-12 为十二生肖，13 大，14 小；外圈开出大或小时没有内圈结果
 */
public class GameRecordAdapter extends BaseAdapter {

	private Activity context;
	private List<ZodiacHistoryItem> items;
	private LayoutInflater inflater;
	/**
	 * Index 0 holds the icon for result id 1, so the array length sets the highest id that gets an
	 * icon.
	 */
	private int[] icons;

	public GameRecordAdapter(Activity context, List<ZodiacHistoryItem> items, LayoutInflater inflater, int[] icons) {
		this.context = context;
		this.items = items;
		this.inflater = inflater;
		this.icons = icons;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false applies the row layout's
			// parameters without adding the row to the list.
			convertView = inflater.inflate(R.layout.item_game_record, parent, false);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.outerIcon = (ImageView) convertView.findViewById(R.id.iv_outer);
			holder.outerName = (TextView) convertView.findViewById(R.id.tv_outer);
			holder.innerIcon = (ImageView) convertView.findViewById(R.id.iv_inner);
			holder.innerName = (TextView) convertView.findViewById(R.id.tv_inner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZodiacHistoryItem item = items.get(position);
		holder.time.setText(item.getTime());
		bindResult(holder.outerIcon, holder.outerName, item.getOuter_id(), item.getOuter_name());
		// INVISIBLE keeps the inner column's space, so rows stay aligned. For example, outer id 13
		// hides the inner result even when inner_id is positive.
		if (item.getOuter_id() == 13 || item.getOuter_id() == 14 || item.getInner_id() <= 0) {
			holder.innerIcon.setVisibility(View.INVISIBLE);
			holder.innerName.setVisibility(View.INVISIBLE);
		} else {
			// Visibility is set back explicitly because a recycled row may have been hidden by an
			// earlier bind.
			holder.innerIcon.setVisibility(View.VISIBLE);
			holder.innerName.setVisibility(View.VISIBLE);
			bindResult(holder.innerIcon, holder.innerName, item.getInner_id(), item.getInner_name());
		}
		return convertView;
	}

	private void bindResult(ImageView icon, TextView name, int id, String text) {
		// For example, id 3 uses icons[2]. Id 0 or an id above icons.length clears the image, so a
		// recycled row shows no stale icon.
		if (id >= 1 && id <= icons.length) {
			icon.setImageResource(icons[id - 1]);
		} else {
			icon.setImageDrawable(null);
		}
		// A null or empty name becomes empty text, which also clears the previous row's label.
		name.setText(TextUtils.isEmpty(text) ? "" : text);
	}

	private class ViewHolder {
		TextView time;
		ImageView outerIcon;
		TextView outerName;
		ImageView innerIcon;
		TextView innerName;
	}
}
