/*
 * Lists premium account ids for sale in groups by digit length, lets the user search them, and
 * opens a purchase dialog to buy one for themselves or as a gift to another user. loadAccountList
 * and searchAccount both fetch JSON and hand it to parseAccountList, which rebuilds accountGroups
 * and posts a message to handler; handler creates or refreshes the AccountAdapter and shows or
 * hides searchLayout. A click on an account calls showBuyDialog, which resets the buy state, binds
 * the dialog views into fields and wires the month/year toggle, the duration popup and the buy
 * button. A purchase goes through buyAccount, either directly or after searchReceiverAndBuy
 * confirms the receiver exists. buyTime, totalPrice, sendMode, buyType and profitUid are fields
 * shared by the dialog, MonthAdapter and the request callbacks, so showBuyDialog must run before
 * any of those read them.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AccountAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Account;
import com.ixvavel.sixninexiu.bean.Accounts;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LoginUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城超级靓号功能
 */
@SuppressLint("NewApi")
public class ShopAccountFragment extends ReceiverFragment implements AccountAdapter.OnAccountClickListener {
	/**
	 * Message code sent after a search result, which makes searchLayout visible.
	 */
	private static final int SHOW_VALUE = 1;

	/**
	 * Message code sent after the full list loads, which hides searchLayout; parseAccountList also
	 * uses it to pick the empty-list behaviour.
	 */
	private static final int HIDE_VALUE = 0;

	/**
	 * Only read in fillTimeOptions as the yearly case; it equals ONE_VALUE, so
	 * switchBuyType(ONE_VALUE) lands here.
	 */
	private static final int ACTIVE_VALUE = 1;

	//// 本地发送
	private static final int ZERO_VALUE = 0;

	//// 靓号赠送
	private static final int ONE_VALUE = 1;

	/**
	 * Doubles as the monthly value of buyType, which getBuyMonths compares against.
	 */
	private static final int NONE_VALUE = 0;

	// 设置赠送靓号，0为本地购买，1为靓号赠送
	private int sendMode = ZERO_VALUE;

	// 购买类型，0为按月，1为按年
	private int buyType = NONE_VALUE;

	private int selectedIndex = NONE_VALUE;

	private int selectedPosition = NONE_VALUE;

	private ListView accountListView;

	/**
	 * Backing list of AccountAdapter; after creation it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the current data.
	 */
	private ArrayList<Accounts> accountGroups;

	/**
	 * Last parsed response, keyed by digit length as a string ("3" to "7" are read).
	 */
	private HashMap<String, ArrayList<Account>> accountMap;

	/**
	 * Created in onCreate; every list refresh after a fetch goes through it.
	 */
	private Handler handler;

	private AccountAdapter accountAdapter;

	/**
	 * Duration choices shown by MonthAdapter; refilled in place by fillTimeOptions.
	 */
	private ArrayList<String> monthOptions;

	private PopupWindow monthPopup;

	private MonthAdapter monthAdapter;

	private boolean dialogShowing = false;

	private RelativeLayout searchLayout;

	private TextView searchBackView;

	private EditText searchInput;

	private ImageView searchButton;

	/**
	 * Receiver id typed in the dialog; buyAccount sends it only when sendMode is ONE_VALUE.
	 */
	private String profitUid;

	// 购买时长
	private TextView buyTime;
	private TextView timeUnit;

	/**
	 * Shows the user's balance when the dialog opens.
	 */
	private TextView restMoney;

	private TextView sendType;

	private TextView buyPrice;

	private TextView buyButton;

	private TextView buyMonthlyView;

	private TextView buyYearlyView;

	private TextView receiverName;

	private EditText receiverAccount;

	private int screenWidth;

	/**
	 * Last total computed by updatePrice; buyAccount compares the balance against it, so it must
	 * be current before a purchase.
	 */
	long totalPrice;

	/**
	 * Shared by all requests; each onStart overwrites it with a new dialog, and the matching
	 * callback dismisses whichever one is stored.
	 */
	private Dialog loadingDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The first fetch starts here, after onCreateView has bound accountListView and
		// searchLayout, which the handler needs.
		loadAccountList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Adapter work is skipped when the fragment is detached, but the search bar
				// visibility below is still applied.
				if (null != getActivity()) {
					// The first message builds the adapter over accountGroups; later messages only
					// notify it.
					if (null == accountAdapter) {
						accountAdapter = new AccountAdapter(getActivity(), accountGroups, ShopAccountFragment.this);
						accountListView.setAdapter(accountAdapter);
					} else {
						accountAdapter.notifyDataSetChanged();
					}
				}

				// msg.what is the value parseAccountList was given, so it tells a full load from a
				// search.
				switch (msg.what) {
					case HIDE_VALUE:
						searchLayout.setVisibility(View.GONE);
						break;
					case SHOW_VALUE:
						searchLayout.setVisibility(View.VISIBLE);
						break;

					default:
						break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		View view = inflater.inflate(R.layout.shop_super_account_layout, null);
		initViews(view);
		return view;
	}

	/**
	 * 查找布局控件
	 */
	private void initViews(View view) {
		searchLayout = (RelativeLayout) view.findViewById(R.id.shop_super_search_ll);
		searchBackView = (TextView) view.findViewById(R.id.shop_super_search_back);
		searchInput = (EditText) view.findViewById(R.id.shop_super_chooseAccount);
		searchButton = (ImageView) view.findViewById(R.id.shop_super_search);
		accountListView = (ListView) view.findViewById(R.id.shop_superaccount_listView);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String accountid = searchInput.getText().toString().trim();
				// Ids shorter than three characters are rejected: "88" shows the toast, "888"
				// starts a search.
				if (TextUtils.isEmpty(accountid) || accountid.length() < 3) {
					CommonUtils.showToast("请输入最少3位的靓号！");
				} else {
					searchAccount(accountid);
				}
			}
		});

		searchBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading the full list also hides searchLayout, because that load posts
				// HIDE_VALUE.
				loadAccountList();
			}
		});
	}

	@Override
	public void onAccountClick(Context context, Account account) {
		showBuyDialog(context, account);
	}

	/**
	 * POSTs with no parameters; a successful response is parsed as a full list (HIDE_VALUE).
	 */
	private void loadAccountList() {
		SignedHttpClient httpClient = new SignedHttpClient();

		String url = "http://api.liveshop.example/shop/accountList";
		httpClient.post(url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "靓号信息获取中...", true);
				loadingDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				loadingDialog.dismiss();
				parseAccountList(responseString, "获取靓号列表失败，请重试！", HIDE_VALUE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The dialog is only dismissed and the toast only shown while the fragment is
				// attached.
				if (getActivity() != null) {
					loadingDialog.dismiss();
					CommonUtils.showToast("网络连接超时");
				}
			}
		});
	}

	/**
	 * Parses a list or search response; any code other than 200 is dropped with no message, while
	 * unparsable JSON shows msg.
	 */
	private void parseAccountList(String responseString, String msg, int what) {
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int code = jsonObject.optInt("code");
			if (code == 200) {
				String properties = jsonObject.optString("data");
				// When data is empty, accountMap keeps its previous contents and is used below.
				if (!TextUtils.isEmpty(properties)) {
					Gson gson = new Gson();
					if (null != accountMap) {
						accountMap = null;
					}
					accountMap = gson.fromJson(properties, new TypeToken<HashMap<String, ArrayList<Account>>>() {
					}.getType());
				}

				if (null != accountMap && accountMap.size() > 0) {
					if (null == accountGroups) {
						accountGroups = new ArrayList<>();
					} else {
						accountGroups.clear();
					}
					// Only keys "3" to "7" are read, in that order, so groups come out sorted by
					// length and other keys are dropped; for a map with "4" and "9", one group of
					// length "4" is built, and empty lists add no group.
					for (int i = 3; i <= 7; i++) {
						ArrayList<Account> accounts = accountMap.get(i + "");
						if (null != accounts && accounts.size() > 0) {
							Accounts account = new Accounts();
							account.setLength(i + "");
							account.setAccounts(accounts);
							accountGroups.add(account);
						}
					}

					handler.sendEmptyMessage(what);
				} else {
					// An empty full load clears the shown list; an empty search leaves the current
					// list in place and only shows a toast.
					if (what == HIDE_VALUE) {
						CommonUtils.showToast("靓号列表为空！");
						if (null != accountGroups && null != accountAdapter) {
							accountGroups.clear();
							accountAdapter.notifyDataSetChanged();
						}
					} else {
						CommonUtils.showToast("没有查找到符合条件的靓号！");
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.showToast(msg);
		}
	}

	/**
	 * 显示选择购买靓号弹出框
	 */
	private void showBuyDialog(final Context context, final Account account) {
		// Every opening starts as a monthly purchase for the user themselves, whatever the
		// previous dialog left.
		buyType = NONE_VALUE;
		sendMode = ZERO_VALUE;

		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is set, so the custom layout replaces the
		// default AlertDialog content.
		alertDialog.show();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		// 加载对话框布局文件
		View lay = LayoutInflater.from(context).inflate(R.layout.shop_super_account_dialog, null);
		WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
		// Width is nine tenths of the display width, e.g. 1080 px gives 972 px.
		p.width = (int)(((WindowManager) lay.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 10f * 9);
		alertDialog.getWindow().setAttributes(p);
		window.setContentView(lay);

		// Clearing this flag lets the soft keyboard open for receiverAccount inside the
		// AlertDialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		receiverName = (TextView) lay.findViewById(R.id.shop_super_recievername);
		receiverAccount = (EditText) lay.findViewById(R.id.shop_super_recieveraccount);
		sendType = (TextView) lay.findViewById(R.id.shop_super_sendtype);
		buyMonthlyView = (TextView) lay.findViewById(R.id.shop_super_buymonthly);
		buyYearlyView = (TextView) lay.findViewById(R.id.shop_super_buyyear);
		buyTime = (TextView) lay.findViewById(R.id.shop_super_buytime);
		timeUnit = (TextView) lay.findViewById(R.id.shop_super_timeunit);
		buyPrice = (TextView) lay.findViewById(R.id.shop_super_buyprice);
		restMoney = (TextView) lay.findViewById(R.id.shop_super_restmoney);
		buyButton = (TextView) lay.findViewById(R.id.shop_super_buy);

		// Without a logged-in user or nickname the dialog stays open but none of its controls get
		// listeners.
		if (null == NineShowApplication.mUserBase || null == NineShowApplication.mUserBase.getNickname()) {
			return;
		}

		receiverName.setText(NineShowApplication.mUserBase.getNickname());

		sendType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between buying for oneself and gifting; the label always names the other
				// mode, the one a tap would switch to.
				switch (sendMode) {
					case ZERO_VALUE:// 靓号赠送
						receiverName.setVisibility(View.GONE);
						receiverAccount.setVisibility(View.VISIBLE);
						// Any receiver id typed earlier is cleared when switching to gift mode.
						receiverAccount.setText("");
						sendType.setText(getResources().getString(R.string.sendToSelf));
						sendMode = ONE_VALUE;
						break;
					case ONE_VALUE:// 给自己购买
						receiverName.setVisibility(View.VISIBLE);
						receiverAccount.setVisibility(View.GONE);
						sendType.setText(getResources().getString(R.string.sendToOthers));
						sendMode = ZERO_VALUE;
						break;
					default:
						break;
				}
			}
		});

		buyMonthlyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches only when yearly is active; the price is recomputed on every tap either
				// way.
				if (buyType == ONE_VALUE) {
					// 月购买
					switchBuyType(ZERO_VALUE);
				}
				updatePrice(account);
			}
		});

		buyYearlyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buyType == ZERO_VALUE) {
					// 年购买
					switchBuyType(ONE_VALUE);
				}
				updatePrice(account);
			}
		});

		monthOptions = new ArrayList<String>();
		// Matches the monthly state set at the top of this method.
		fillTimeOptions(ZERO_VALUE);
		buyTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh ListView and popup are built on each tap, as wide as buyTime and dropped
				// just below it, overlapping it by 5 px.
				ListView lsitView = new ListView(getActivity());

				lsitView.setCacheColorHint(0);
				lsitView.setVerticalScrollBarEnabled(false);
				lsitView.setBackgroundColor(getResources().getColor(R.color.white));
				lsitView.setCacheColorHint(0);

				lsitView.setFooterDividersEnabled(true);
				lsitView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_corner));

				monthPopup = new PopupWindow(lsitView, buyTime.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// The adapter keeps this account so a chosen duration can reprice it.
				monthAdapter = new MonthAdapter(account);
				lsitView.setAdapter(monthAdapter);
				monthPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				monthPopup.showAsDropDown(buyTime, 0, -5);
			}
		});

		// getBuyMonths parses buyTime's text, so the layout has to give it a numeric starting
		// value.
		updatePrice(account);

		restMoney.setText(NineShowApplication.mUserBase.getMoney() + "");

		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A gift first looks up the receiver and buys only if it exists; a purchase for
				// oneself buys at once and closes the dialog.
				if (sendMode == ONE_VALUE) {
					profitUid = receiverAccount.getText().toString().trim();

					if (TextUtils.isEmpty(profitUid)) {
						CommonUtils.showToast("请输入对方靓号");
						return;
					} else {
						searchReceiverAndBuy(profitUid, account, alertDialog);

					}
				} else {
					buyAccount(account, getBuyMonths());
					alertDialog.dismiss();
				}

			}
		});

	}

	/**
	 * 查询对方账号，存在时购买靓号
	 */
	public void searchReceiverAndBuy(String profitUid, final Account account, final Dialog dialog) {
		SignedHttpClient client = new SignedHttpClient();

		String url = "http://api.liveshop.example/shop/searchAccountid";

		RequestParams params = new RequestParams();
		params.put("accountid", profitUid);

		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "查询中...", true);
				loadingDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				loadingDialog.dismiss();
				if (responseString != null) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						String msg = jsonObject.optString("message");
						// Read as a string, so a numeric 200 in the JSON also compares equal to
						// "200".
						String code = jsonObject.optString("code");
						LogUtil.log("buyvip", "searchAccountId：responseString=" + responseString + ";msg=" + msg);
						if ("200".equals(code)) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							buyAccount(account, getBuyMonths());
						} else if ("4303".equals(code)) {
							CommonUtils.showAlertDialog(getActivity(), "确定", "抱歉，您输入的数字id查无此人！", 1, new CommonUtils.ConfirmCallback() {

								@Override
								public void confirm(String content) {
								}

								@Override
								public void cancle() {

								}
							});
						} else {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							if (!TextUtils.isEmpty(msg)) {
								CommonUtils.showToast(msg);
							} else {
								CommonUtils.showToast("服务端异常！");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						CommonUtils.showToast("查询失败，请重试！");
					}

				} else {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					CommonUtils.showToast("服务端异常！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadingDialog.dismiss();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				CommonUtils.showToast("网络连接超时");
			}
		});
	}

	// 按月展示1到11个月，按年展示1到2年
	private void fillTimeOptions(int time) {
		switch (time) {
			case ZERO_VALUE:
				monthOptions.clear();
				for (int i = 1; i <= 11; i++) {
					monthOptions.add(i + "");
				}
				break;
			case ACTIVE_VALUE:
				monthOptions.clear();
				for (int i = 1; i <= 2; i++) {
					monthOptions.add(i + "");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 根据购买时间和价格计算购买价格
	 */
	private void updatePrice(Account account) {
		// Price is per month, times the month count: price "500" for 3 months gives 1500, and 2
		// years gives 24 months, i.e. 12000.
		totalPrice = Long.valueOf(account.getPrice()) * getBuyMonths();
		buyPrice.setText(totalPrice + "");
	}

	/**
	 * 计算购买时长（月数）
	 */
	private int getBuyMonths() {
		// buyTime holds a count in the current unit; yearly counts are turned into months.
		int monthTime = Integer.valueOf(buyTime.getText().toString().trim());
		return buyType == NONE_VALUE ? monthTime : monthTime * 12;
	}

	/**
	 * 设置购买时间状态
	 */
	private void switchBuyType(int num) {
		// Applies the selected style to one button, sets the unit, and resets the count to "1" so
		// a value like 11 months never becomes 11 years.
		switch (num) {
			case ZERO_VALUE:
				buyMonthlyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
				buyMonthlyView.setTextColor(getResources().getColor(R.color.white));
				buyYearlyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
				buyYearlyView.setTextColor(getResources().getColor(R.color.black));
				// 单位显示为月
				timeUnit.setText(getResources().getString(R.string.month));
				buyTime.setText("1");
				buyType = NONE_VALUE;
				fillTimeOptions(ZERO_VALUE);

				// monthAdapter is null until the duration popup has been opened once.
				if (monthAdapter != null) {
					monthAdapter.notifyDataSetChanged();
				}

				break;
			case ONE_VALUE:
				buyMonthlyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
				buyMonthlyView.setTextColor(getResources().getColor(R.color.black));
				buyYearlyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
				buyYearlyView.setTextColor(getResources().getColor(R.color.white));
				// 单位显示为年
				timeUnit.setText(getResources().getString(R.string.year));
				buyTime.setText("1");
				buyType = ONE_VALUE;
				fillTimeOptions(ONE_VALUE);

				if (monthAdapter != null) {
					monthAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * 购买靓号
	 */
	private void buyAccount(final Account account, int timeValue) {
		// Compares the balance with totalPrice from updatePrice; timeValue is in months and is
		// sent as "month".
		if (NineShowApplication.mUserBase.getMoney() < totalPrice) {
			LoginUtil.showRechargeDialog(getActivity());
		} else {
			SignedHttpClient shcHttpClient = new SignedHttpClient();
			RequestParams params = new RequestParams();
			params.add("accountid", account.getAccountid());
			params.add("month", timeValue + "");
			// The receiver id goes out only for gifts; otherwise the account is bought for the
			// current user.
			if (sendMode == ONE_VALUE) {
				params.add("profituid", profitUid);
			}

			String url = "http://api.liveshop.example/shop/buyAccoutid";
			shcHttpClient.get(url, params, new TextHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "购买中...", true);
					loadingDialog.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					loadingDialog.dismiss();
					Log.e("super", responseString);
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						int code = jsonObject.optInt("code");
						if (jsonObject.optInt("code") == 200) {
							CommonUtils.showToast("购买靓号成功！");
							// data.money carries the new balance, which replaces the cached one
							// before the list is refreshed.
							JSONObject moneyObject = jsonObject.optJSONObject("data");
							if (null != moneyObject) {
								String moneyString = moneyObject.optString("money");
								if (NineShowApplication.mUserBase != null) {
									NineShowApplication.mUserBase.setMoney(Long.valueOf(moneyString));
								}
								// The bought account is removed locally at once, then the full
								// list is reloaded, which also hides searchLayout.
								removeBoughtAccount(account);
								loadAccountList();
							}

						} else {
							// 4301 means the balance is too low and opens the recharge dialog, the
							// same as the local check above.
							if (4301 == code) {
								LoginUtil.showRechargeDialog(getActivity());
							} else if (4302 == code) {
								CommonUtils.showToast("用户未登录");
							} else if (409 == code) {
								CommonUtils.showToast("该靓号已被占用");
							} else {
								CommonUtils.showToast("购买失败");
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast("购买失败，请重试！");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (getActivity() != null) {
						loadingDialog.dismiss();
						CommonUtils.showToast("网络连接超时");
					}

				}
			});

		}

	}

	/**
	 * 从列表中移除已购买的靓号并刷新界面
	 */
	private void removeBoughtAccount(Account account) {
		// Finds the group whose length equals the account's bit value and that contains it, using
		// Account's equals; removes it, drops the group when it becomes empty, and returns at the
		// first match, so the index shift from removal never matters.
		for (int i = 0; i < accountGroups.size(); i++) {
			Accounts accounts = accountGroups.get(i);
			if (accounts.getLength().equals(account.getBit()) && accounts.getAccounts().contains(account)) {
				accounts.getAccounts().remove(account);
				if (accounts.getAccounts().size() == 0) {
					accountGroups.remove(i);
				}
				accountAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 搜索靓号
	 */
	private void searchAccount(String accountid) {
		SignedHttpClient shcHttpClient = new SignedHttpClient();

		RequestParams params = new RequestParams();
		params.add("accountid", accountid);
		String url = "http://api.liveshop.example/shop/search";

		shcHttpClient.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "靓号信息获取中...", true);
				loadingDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				loadingDialog.dismiss();
				parseAccountList(responseString, "搜索靓号失败，请重试！", SHOW_VALUE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() != null) {
					loadingDialog.dismiss();
					CommonUtils.showToast("网络连接超时");
				}
			}
		});
	}

	@Override
	public String getPageName() {
		return "商城靓号";
	}

	/**
	 * Reads the outer monthOptions directly, so options rebuilt by fillTimeOptions appear after a
	 * notify.
	 */
	public class MonthAdapter extends BaseAdapter {

		private Account account;

		public MonthAdapter(Account account) {
			super();
			this.account = account;
		}

		@Override
		public int getCount() {
			return monthOptions == null ? 0 : monthOptions.size();
		}

		@Override
		public Object getItem(int position) {
			return monthOptions == null ? null : monthOptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return monthOptions == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated each time and convertView is not reused; the list holds at
			// most 11 rows.
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shop_superaccount_dialog_list_item, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
			textView.setText(monthOptions.get(position));

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a row closes the popup, stores the count in buyTime and reprices the
					// account from it.
					monthPopup.dismiss();
					buyTime.setText(monthOptions.get(position));
					updatePrice(account);
				}
			});
			return convertView;
		}
	}
}
