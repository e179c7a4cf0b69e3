/*
 * Shows an alphabetical city list in which each row has an optional letter header and the city
 * name. A row's header is decided by comparing its first pinyin letter with the previous row's,
 * which gives one header per letter only when the list is already sorted by pinyin. Tapping a name
 * writes it into the shared NineShowApplication fields province and isChangeCity, shows a toast
 * and finishes the activity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.QuickData;
import com.ixvavel.sixninexiu.common.util.ToastUtil;

import java.util.List;

/**
 * 城市选择列表（按拼音首字母排好序）：每个首字母的第一个城市上方显示字母标题，点击城市即选定并关闭页面
 */
public class CityListAdapter extends BaseAdapter {

	private Activity context;
	private List<QuickData> cities;

	public CityListAdapter(Activity context, List<QuickData> cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities != null ? cities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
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
			convertView = View.inflate(context, R.layout.item_city, null);
			holder.letter = (TextView) convertView.findViewById(R.id.tv_city_letter);
			holder.name = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QuickData city = cities.get(position);
		String letter = firstLetter(city);
		// Example: the rows Baoding, Beijing, Changsha get the headers B, none and C.
		if (position == 0 || !letter.equals(firstLetter(cities.get(position - 1)))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(city.getName());
		// The listener sits on the name, not on the whole row, and is set again on every bind so a
		// recycled row selects the city it now shows.
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen place replaces the located one; the same-city list reloads on return.
				NineShowApplication.province = city.getName();
				NineShowApplication.isChangeCity = true;
				ToastUtil.show(context, "已切换到" + city.getName());
				context.finish();
			}
		});
		return convertView;
	}

	private String firstLetter(QuickData city) {
		String pinyin = city.getPinyin();
		// A missing or empty pinyin falls under #; case is kept, so b and B would get separate
		// headers.
		return pinyin == null || pinyin.length() == 0 ? "#" : pinyin.substring(0, 1);
	}

	private class ViewHolder {
		TextView letter;
		TextView name;
	}
}
