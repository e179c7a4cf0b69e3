/*
 * Keeps its own list of PK records, filled through setData, and shows each record with its time,
 * opponent and a colored win, loss or draw mark. setData either replaces or extends that list and
 * then refreshes the view. Callers never touch the list directly.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.PKRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * PK战绩列表：时间、对手和结果（胜/负/平）。刷新时替换全部记录，加载更多时追加
 */
public class PkRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created here and never replaced, so the count and the lookups need no null check.
	 */
	private List<PKRecord.PkRecordInfo> records = new ArrayList<PKRecord.PkRecordInfo>();

	public PkRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A refresh replaces the records; a later page is appended.
	 */
	public void setData(List<PKRecord.PkRecordInfo> data, boolean refresh) {
		// A refresh with null data leaves the list empty. A later page with null data changes
		// nothing but still refreshes.
		if (refresh) {
			records.clear();
		}
		if (data != null) {
			records.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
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
			convertView = View.inflate(context, R.layout.item_pk_record, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.opponent = (TextView) convertView.findViewById(R.id.tv_opponent);
			holder.result = (TextView) convertView.findViewById(R.id.tv_result);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PKRecord.PkRecordInfo record = records.get(position);
		holder.time.setText(record.getTime());
		holder.opponent.setText(record.getNickname());
		// 1 win, 2 loss, anything else a draw.
		switch (record.getResult()) {
		case 1:
			holder.result.setText("胜");
			// A win uses the highlight color, while loss and draw share the normal tab color. The
			// color is set on every bind so a recycled row does not keep the previous one.
			holder.result.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
			break;
		case 2:
			holder.result.setText("负");
			holder.result.setTextColor(context.getResources().getColor(R.color.live_tab_title_normal));
			break;
		default:
			holder.result.setText("平");
			holder.result.setTextColor(context.getResources().getColor(R.color.live_tab_title_normal));
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView opponent;
		TextView result;
	}
}
