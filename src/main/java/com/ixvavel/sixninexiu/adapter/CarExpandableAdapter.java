/*
 * Feeds an ExpandableListView from a list of CarDatas. Each CarDatas is a group whose title heads
 * the section and whose getData1 list supplies the child rows. Group headers reuse
 * item_group_title with the more link hidden, and children are item_car rows recycled through a
 * ViewHolder. No click listener is set and children report as not selectable.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Car;
import com.ixvavel.sixninexiu.bean.CarDatas;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商城座驾列表：分组为座驾类别，子项为座驾图片、名称和价格
 */
public class CarExpandableAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private List<CarDatas> carDatas;
	private DisplayImageOptions options;

	public CarExpandableAdapter(Activity context, List<CarDatas> carDatas) {
		this.context = context;
		this.carDatas = carDatas;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getGroupCount() {
		// A null list shows no groups.
		return carDatas != null ? carDatas.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose getData1 is null counts as having no children, so the list never asks
		// getChild or getChildView for its rows.
		List<Car> cars = carDatas.get(groupPosition).getData1();
		return cars != null ? cars.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return carDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return carDatas.get(groupPosition).getData1().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_title, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(carDatas.get(groupPosition).getTitle());
		// Car sections have no more link, so it is hidden on every bind.
		convertView.findViewById(R.id.tv_group_more).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_car, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_car);
			holder.name = (TextView) convertView.findViewById(R.id.tv_car_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_car_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Car car = carDatas.get(groupPosition).getData1().get(childPosition);
		holder.name.setText(car.getName());
		// The price is shown as it stands, followed by the per-month coin unit.
		holder.price.setText(car.getPrice() + "九币/月");
		ImageLoader.getInstance().displayImage(car.getImage(), holder.icon, options);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false stops the ExpandableListView from treating child taps as item clicks.
		return false;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView price;
	}
}
