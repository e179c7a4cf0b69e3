/*
 * Adapter for a list where each row is one Accounts group: a title built from the group's length
 * and a GridLayout with three cells per row. On each bind the grid is cleared and one cell per
 * account is inflated. Every cell carries the number and price, and a tap on it passes the
 * activity and that account to OnAccountClickListener.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Account;
import com.ixvavel.sixninexiu.bean.Accounts;

import java.util.List;

/**
 * 靓号列表适配器：每一行是一组位数相同的靓号（3位到7位），组内的靓号排成三列，点击靓号交给监听者购买
 */
public class AccountAdapter extends BaseAdapter {

	/**
	 * 点击某个靓号
	 */
	public interface OnAccountClickListener {
		void onAccountClick(Context context, Account account);
	}

	private Activity context;
	private List<Accounts> groups;
	private OnAccountClickListener listener;

	/**
	 * The list is held by reference and may be null, in which case getCount reports no rows.
	 */
	public AccountAdapter(Activity context, List<Accounts> groups, OnAccountClickListener listener) {
		this.context = context;
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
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
			convertView = View.inflate(context, R.layout.item_account_group, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_account_title);
			holder.grid = (GridLayout) convertView.findViewById(R.id.gl_accounts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Accounts group = groups.get(position);
		holder.title.setText(group.getLength() + "位靓号");

		// The cells are rebuilt on every bind, since a recycled row may hold a group of another size.
		holder.grid.removeAllViews();
		List<Account> accounts = group.getAccounts();
		if (accounts != null) {
			for (int i = 0; i < accounts.size(); i++) {
				final Account account = accounts.get(i);
				View cell = View.inflate(context, R.layout.item_account_cell, null);
				((TextView) cell.findViewById(R.id.tv_account_id)).setText(account.getAccountid());
				((TextView) cell.findViewById(R.id.tv_account_price)).setText(account.getPrice() + "九币/月");
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener may be null, in which case taps on cells do nothing.
						if (listener != null) {
							listener.onAccountClick(context, account);
						}
					}
				});
				// Index i goes to row i / 3 and column i % 3; for example the fifth account (i =
				// 4) lands in row 1, column 1.
				GridLayout.LayoutParams params = new GridLayout.LayoutParams(
						GridLayout.spec(i / 3), GridLayout.spec(i % 3, 1f));
				// Width 0 together with column weight 1 makes the three columns share the row
				// width equally, whatever the text lengths.
				params.width = 0;
				holder.grid.addView(cell, params);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		GridLayout grid;
	}
}
