/*
 * Lists the user's props with a name and a count, and gives the stealth card a use button that
 * asks the server to turn stealth on. getView builds each row through a ViewHolder. It wires the
 * button only when the row is a stealth card, a listener was given and the count is above zero. A
 * click runs useStealthCard, which reads and updates the shared login state in
 * NineShowApplication.mUserBase. Only a 200 answer marks stealth as active and calls the listener.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.MyProps;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的道具列表：道具名称和数量。隐身卡（stocktype 13）在有监听者的页面上带“使用”按钮，
 * 使用后由监听者扣减数量
 */
public class MyPropsAdapter extends BaseAdapter {

	/** 隐身卡 */
	private static final int STOCK_STEALTH_CARD = 13;

	/**
	 * 用掉了一张隐身卡
	 */
	public interface PropUseListener {
		void onPropUsed();
	}

	private Activity context;
	private List<MyProps> props;
	/**
	 * May be null. Then no row shows the use button, which is why onPropUsed can be called below
	 * without a null check.
	 */
	private PropUseListener listener;

	public MyPropsAdapter(Activity context, List<MyProps> props, PropUseListener listener) {
		this.context = context;
		this.props = props;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still need a list.
		return props != null ? props.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return props.get(position);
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
			convertView = View.inflate(context, R.layout.item_my_props, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_prop_name);
			holder.num = (TextView) convertView.findViewById(R.id.tv_prop_num);
			holder.use = (TextView) convertView.findViewById(R.id.tv_prop_use);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyProps prop = props.get(position);
		String name = prop.getName();
		// A stealth card with no name from the server still gets a readable label. Other props
		// keep whatever name they have, even an empty one.
		if ((name == null || name.length() == 0) && prop.getStocktype() == STOCK_STEALTH_CARD) {
			name = "隐身卡";
		}
		holder.name.setText(name);
		holder.num.setText("数量：" + prop.getNum());
		// All three conditions must hold; for example, a stealth card with count 0 shows no
		// button.
		if (prop.getStocktype() == STOCK_STEALTH_CARD && listener != null && prop.getNum() > 0) {
			holder.use.setVisibility(View.VISIBLE);
			holder.use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					useStealthCard();
				}
			});
		} else {
			holder.use.setVisibility(View.GONE);
			// The click handler is cleared as well, so a recycled row that once showed a stealth
			// card does not keep it.
			holder.use.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * A card already in effect is not used again. The server is asked to turn stealth on (as the
	 * stealth toggle does); only its 200 answer uses the card.
	 */
	private void useStealthCard() {
		// Without a logged-in user there is no token to send.
		if (NineShowApplication.mUserBase == null) {
			ToastUtil.show(context, "请先登录！");
			return;
		}
		// Stealth state 1 means the card is already in effect, so no request is made and no card
		// is spent.
		if (NineShowApplication.mUserBase.getStealthState() == 1) {
			ToastUtil.show(context, "隐身卡正在使用中");
			return;
		}
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		// switchs 1 asks for stealth on; the device code and the login token are sent with it.
		params.put("switchs", 1);
		params.put("mac", NineShowApplication.IMEIcode);
		params.put("token", NineShowApplication.mUserBase.getToken());
		client.get("http://api.liveshow.example/user/userstatus", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// The code is compared as text, so a missing code gives an empty string and
					// falls to the message branch.
					if (jsonObject.optString("code").equals("200")) {
						// Setting the local state first makes any later tap stop at the in-use
						// check above.
						NineShowApplication.mUserBase.setStealthState(1);
						ToastUtil.show(context, "隐身卡使用成功");
						listener.onPropUsed();
					} else {
						ToastUtil.show(context, jsonObject.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.show(context, "网络连接超时");
			}
		});
	}

	private class ViewHolder {
		TextView name;
		TextView num;
		TextView use;
	}
}
