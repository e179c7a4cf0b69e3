/*
 * Runs a VIP shop screen: four level radio buttons, four duration tiles whose prices are computed
 * from a per-level multiplier, and an optional friend account to buy for. When the activity is
 * created, a VIP catalog is parsed from a bundled JSON resource into vipList, one entry per level.
 * Pressing the open button checks either the friend's current level through a network lookup or
 * the logged-in user's cached level, then shows a purchase dialog. Confirming it sends a buy
 * request whose result code updates the cached balance and level. The selectedLevel, selectedMonth
 * and selectedFriendId fields carry the choice into the asynchronous callbacks, which read them
 * when they run rather than when the request started.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.VipBean;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LoginUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the open button and the four duration tiles, so
 * onClick dispatches on view id for all five.
 */
public class ShopVipFragment  extends ReceiverFragment  implements OnClickListener{
	private Button openButton;  //立即开通
	private LinearLayout monthOneLayout;  //一个月布局
	private LinearLayout monthThreeLayout; //三个月布局
	private LinearLayout monthSixLayout;   //6个月布局
	private LinearLayout monthTwelveLayout;
	private TextView monthOnePrice;
	private TextView monthThreePrice;
	private TextView monthSixPrice;
	private TextView monthTwelvePrice;
	private TextView vipTypeText;  //文字介绍
	private ImageView levelImage;  //徽章介绍
	private CheckBox friendCheckBox;
	private EditText friendIdInput;
	private Dialog progressDialog; //加载框
	/**
	 * The level constants run 1 to 4 and match the user VIP level that onClick compares against.
	 * The index constants below run 0 to 3 and match selectedLevel and the positions in vipList,
	 * so a level is always the index plus one.
	 */
	private final int goldLevel = 1;
	private final int whiteGoldLevel = 2;
	private final int diamondLevel = 3;
	private final int supremacyLevel = 4;
	/**
	 * Price multipliers applied to the gold base prices, indexed by level through
	 * updatePriceForLevel.
	 */
	private final int goldMultiplier = 1;
	private final int whiteGoldMultiplier = 4;
	private final int diamondMultiplier = 10;
	private final int supremacyMultiplier = 20;
	private final String currencyName = "九币";
	/**
	 * Holds the index of the chosen tile (0 to 3), not a month count, and showBuyDialog maps it to
	 * 1, 3, 6 or 12.
	 */
	private int selectedMonth = 0;  //定义选择的是哪个月
	private int selectedLevel = 0;  // 0黄金，1 白金 2 钻石 3 至尊
	/**
	 * Reset to null on every open press and filled only when the friend box is checked, so a
	 * non-empty value later means the purchase is for a friend.
	 */
	private String selectedFriendId;
	private final int levelGoldIndex = 0;
	private final int levelWhiteGoldIndex = 1;
	private final int levelDiamondIndex = 2;
	private final int levelSupremacyIndex = 3;
	private ArrayList<VipBean> vipList;
	/**
	 * Loads the catalog here rather than in onCreateView, so it is rebuilt each time the activity
	 * is created; vipList stays null until this runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getBroadcastManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The two selections are reset before any listener is attached, and tile 0 is highlighted to
	 * match selectedMonth = 0. No price is computed here, so the price views keep the layout's
	 * text until a level radio is checked.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.shop_vip_fragment, null);
		//初始化参数
		selectedMonth = 0;
		selectedLevel = 0;
		//初始化控件 ，绑定监听器
		openButton = (Button) content.findViewById(R.id.shop_vip_now_open);
		monthOneLayout = (LinearLayout) content.findViewById(R.id.shop_vip_month_one_ll);
		monthThreeLayout = (LinearLayout) content.findViewById(R.id.shop_vip_month_three_ll);
		monthSixLayout = (LinearLayout) content.findViewById(R.id.shop_vip_month_six_ll);
		monthTwelveLayout = (LinearLayout) content.findViewById(R.id.shop_vip_month_twelve_ll);
		monthOnePrice = (TextView) content.findViewById(R.id.shop_vip_one_montn_money);
		monthThreePrice = (TextView) content.findViewById(R.id.shop_vip_three_montn_money);
		monthSixPrice = (TextView) content.findViewById(R.id.shop_vip_six_montn_money);
		monthTwelvePrice = (TextView) content.findViewById(R.id.shop_vip_twelve_montn_money);
		
		vipTypeText = (TextView) content.findViewById(R.id.tv_vip_type);
		levelImage = (ImageView) content.findViewById(R.id.identify_level);
		friendCheckBox = (CheckBox)content.findViewById(R.id.shop_vip_ischecked);
		friendIdInput = (EditText)content.findViewById(R.id.shop_vip_friendid);
		//初始化选中
		highlightMonth(0);
		bindListeners();
		initRadioGroup(content);
		return content;
	}
	
	
	/**
	 * The watcher is a field initialised at construction, so it already exists when it is attached
	 * here.
	 */
	private void bindListeners(){
		CommonUtils.applyTouchFeedback(openButton);
		openButton.setOnClickListener(this);
		monthOneLayout.setOnClickListener(this);
		monthThreeLayout.setOnClickListener(this);
		monthSixLayout.setOnClickListener(this);
		monthTwelveLayout.setOnClickListener(this);
		friendIdInput.addTextChangedListener(friendIdWatcher);
	}
	
	/**
	 * 初始化vip类型选择radioGrou
	 * @param content
	 */
	private void initRadioGroup(View content) {
		// Each branch sets both the displayed prices and selectedLevel before updateVipTypeView
		// runs, because that method reads selectedLevel. An unknown id leaves both unchanged but
		// still refreshes the introduction view.
		RadioGroup group = (RadioGroup) content.findViewById(R.id.shop_vip_radio_group);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				/**
				 * 黄金vip
				 */
				case R.id.rb_shop_vip_gold:
					updatePriceForLevel(goldLevel);
					selectedLevel = levelGoldIndex;
					break;
				/**
				 * 白金vip
				 */
				case R.id.rb_shop_vip_white_gold:
					updatePriceForLevel(whiteGoldLevel);
					selectedLevel = levelWhiteGoldIndex;
					break;
				/**
				 * 钻石vip
				 */
				case R.id.rb_shop_vip_diamond:
					updatePriceForLevel(diamondLevel);
					selectedLevel = levelDiamondIndex;
					break;
				/**
				 * 至尊vip
				 */
				case R.id.rb_shop_vip_supremacy:
					updatePriceForLevel(supremacyLevel);
					selectedLevel = levelSupremacyIndex;
					break;
				default:
					break;
				}
				updateVipTypeView();
			}
		});
	}

	/**
	 * Maps a level from 1 to 4 onto its multiplier; any other value leaves the prices as they
	 * were.
	 */
	private void updatePriceForLevel(int level) {
		
		switch (level) {
		case goldLevel:
			updatePrices(goldMultiplier);
			break;
		case whiteGoldLevel:
			updatePrices(whiteGoldMultiplier);
			break;
		case diamondLevel:
			updatePrices(diamondMultiplier);
			break;
		case supremacyLevel:
			updatePrices(supremacyMultiplier);
			break;
		}
		
	}

	/**
	 * Picks the introduction text and badge image from selectedLevel; an index outside 0 to 3
	 * changes nothing.
	 */
	private void updateVipTypeView() {
		
		switch (selectedLevel) {
		case levelGoldIndex:
			vipTypeText.setText("黄金VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_gold_introduced);
			break;
		case levelWhiteGoldIndex:
			vipTypeText.setText("白金VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_white_gold_introduced);
			break;
		case levelDiamondIndex:
			vipTypeText.setText("钻石VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_diamond_introduced);
			break;
		case levelSupremacyIndex:
			vipTypeText.setText("至尊VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_black_gold_introduced);
			break;
		}
		
	}

	/**
	 * 更新四个月份价格
	 * @param multiPlier
	 */
	private void updatePrices(int multiPlier) {
		// Each tile shows base price times multiplier with the currency name appended. For diamond
		// (multiplier 10) the three-month tile reads 1350000 followed by the currency name, and
		// the largest value, 480000 × 20 = 9600000, fits in an int.
		monthOnePrice.setText(50000 * multiPlier + currencyName);
		monthThreePrice.setText(135000 * multiPlier + currencyName);
		monthSixPrice.setText(255000 * multiPlier + currencyName);
		monthTwelvePrice.setText(480000 * multiPlier + currencyName);
		
	}

	/**
	 * 从本地raw资源读取VIP数据并解析json
	 */
	public void getBroadcastManager(){
		// The JSON must have success true and retval.vip as an array; each element becomes one
		// VipBean whose id is later sent as gid. If retval or vip is missing, the resulting
		// NullPointerException is caught and only printed, and vipList stays null or holds only
		// the entries parsed so far.
		String jsonData = CommonUtils.readStream(getResources().openRawResource(R.raw.shop));
		
		if(jsonData!=null){
			JSONObject json = null;
			try {
				json = new JSONObject(jsonData);
				if(json.optBoolean("success")){   //success等于true 获取相应的VIP数据
					JSONObject retval = json.optJSONObject("retval");
					JSONArray vipArr = retval.optJSONArray("vip");
					vipList = new ArrayList<VipBean>();
					for(int i = 0; i  < vipArr.length() ;i ++){
						JSONObject vipJson = vipArr.getJSONObject(i);
						VipBean vip = new VipBean();
						vip.setVipName(vipJson.optString("name"));
						vip.setVipType(vipJson.optString("id"));
						// Entries are appended in the order oneMonth, unitprice, threeMonth,
						// sixMonth, twelveMonth, and a price that fails isValidPrice is skipped.
						// Both oneMonth and unitprice produce a month "1" entry, so the confirm
						// handler sends the chosen button's month, not an entry by position.
						ArrayList<VipBean.Vip> vipData = new ArrayList<VipBean.Vip>();
						VipBean.Vip oneMonthVip =  vip.new Vip();
						String oneMonth = vipJson.optString("oneMonth");
						if (CommonUtils.isValidPrice(oneMonth)) {

                            oneMonthVip.setMonth("1");
                            oneMonthVip.setPrice(oneMonth);
                            vipData.add(oneMonthVip);
                        }
						VipBean.Vip unitPriceVip = vip.new Vip();
						String unitprice = vipJson.optString("unitprice");
						if (CommonUtils.isValidPrice(unitprice)) {
							unitPriceVip.setMonth("1");
							unitPriceVip.setPrice(unitprice);
							vipData.add(unitPriceVip);
						}
						VipBean.Vip threeMonthVip = vip.new Vip();
						String threeMonth = vipJson.optString("threeMonth");
						if ((CommonUtils.isValidPrice(threeMonth))) {
							threeMonthVip.setMonth("3");
							threeMonthVip.setPrice(threeMonth);
							vipData.add(threeMonthVip);
						}

						VipBean.Vip sixMonthVip = vip.new Vip();
						String sixMonth = vipJson.optString("sixMonth");
						if ((CommonUtils.isValidPrice(sixMonth))) {
						    sixMonthVip.setMonth("6");
						    sixMonthVip.setPrice(sixMonth);
						    vipData.add(sixMonthVip);
						}
						
						VipBean.Vip twelveMonthsVip = vip.new Vip();
						String twelveMonths = vipJson.optString("twelveMonth");
						if ((CommonUtils.isValidPrice(twelveMonths))) {
							twelveMonthsVip.setMonth("12");
							twelveMonthsVip.setPrice(twelveMonths);
							vipData.add(twelveMonthsVip);
						}
						
						vip.setVipData(vipData);
						vipList.add(vip);
					}
				}else{
					// A success value that is false or absent shows the resource's msg instead of
					// building the list.
					CommonUtils.showToast(json.optString("msg"));
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Tile clicks only move the highlight and selectedMonth; no request is made until the open
	 * button is pressed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_vip_month_one_ll://一个月
			highlightMonth(0);
			selectedMonth = 0;
			break;
		case R.id.shop_vip_month_three_ll://三个月
			highlightMonth(1);
			selectedMonth = 1;
			break;
		case R.id.shop_vip_month_six_ll://六个月
			highlightMonth(2);
			selectedMonth = 2;
			break;
		case R.id.shop_vip_month_twelve_ll://十二个月
			highlightMonth(3);
			selectedMonth = 3;
			break;
		case R.id.shop_vip_now_open://立即开通
			// The friend path skips the login check here, because the purchase dialog's confirm
			// handler checks login itself and opens the login screen.
			if (getActivity() != null) {
				selectedFriendId = null;
				if (friendCheckBox.isChecked()) {
					selectedFriendId = friendIdInput.getText().toString().trim();
					if (TextUtils.isEmpty(selectedFriendId)) {
						Toast.makeText(getActivity(), "请输入好友的靓号", Toast.LENGTH_SHORT).show();
						return;
					}
					//调用接口，查询id号是否存在
					searchFriend(selectedFriendId);
				} else {
					//判断登录没
					if (NineShowApplication.mUserBase==null) {
						CommonUtils.showLoginDialog(getActivity(), getString(R.string.live_login_more));
						return;
					}
					//判断用户VIP等级是不是已经大于当前选择的Vip等级
					int userLevel = NineShowApplication.mUserBase.getViplevel();
					// Compares the cached level with the chosen level plus one. Example: a user at
					// level 3 choosing white gold (index 1, level 2) gets this alert, and nothing
					// is bought.
					if (userLevel > (selectedLevel + 1)) {
						CommonUtils.showAlertDialog(getActivity(), "确定", "亲，您已经拥有更高等级的VIP了哦！", 1, new CommonUtils.ConfirmCallback() {
							
							@Override
							public void confirm(String content) {
								
							}

							@Override
							public void cancle() {
								
							}
						});
						return;
					} else if (userLevel!=0&&(userLevel != (selectedLevel + 1))) {
						CommonUtils.showConfirmDialog(getActivity(), "确定","取消", "新的VIP会替换现有VIP效果，确认操作吗？", 1, new CommonUtils.ConfirmCallback() {
							
							@Override
							public void confirm(String content) {
								//充值
								showBuyDialog(getActivity(), selectedLevel, selectedMonth, selectedFriendId);
								
							}

							@Override
							public void cancle() {
								
							}
						});
					} else {
						//充值
						showBuyDialog(getActivity(), selectedLevel, selectedMonth, selectedFriendId);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The loading dialog is stored in the shared progressDialog field in onStart and dismissed by
	 * whichever of onSuccess or onFailure runs.
	 */
	public void searchFriend(String fdid) {
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("accountid", fdid);

		client.get("http://api.liveshow.example/shop/searchAccountid", params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = CommonUtils.createLoadingDialog(getActivity(), "查询中...", true);
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				progressDialog.dismiss();
				if (responseString != null) {
					try {
						JSONObject body = new JSONObject(responseString);
						String msg = body.optString("message");
						String code = body.optString("code");
						
						// Only code 200 with a data object proceeds. An empty vip value means the
						// friend has none and the purchase dialog opens at once. A numeric value
						// is then ranked against selectedLevel + 1 in the same way onClick ranks
						// the user's own level.
						if ("200".equals(code)) {
							JSONObject data = body.optJSONObject("data");
							if (data != null) {
								String friendVipLevel = data.optString("vip");
								if (TextUtils.isEmpty(friendVipLevel)) {
									showBuyDialog(getActivity(), selectedLevel, selectedMonth, selectedFriendId);
								} else {
									// A non-numeric vip value throws NumberFormatException here,
									// which the catch below turns into the query-failed toast.
									int friendVipLevelNumber = Integer.valueOf(friendVipLevel);
									if (friendVipLevelNumber < (selectedLevel + 1)) {
										CommonUtils.showConfirmDialog(getActivity(), "确定","取消", "新的VIP会替换现有VIP效果，确认操作吗？", 1, new CommonUtils.ConfirmCallback() {
											
											@Override
											public void confirm(String content) {
												//充值
												showBuyDialog(getActivity(), selectedLevel, selectedMonth, selectedFriendId);
											}

											@Override
											public void cancle() {
												
											}
										});
									} else if (friendVipLevelNumber > (selectedLevel + 1)) {
										CommonUtils.showAlertDialog(getActivity(), "确定", "亲，您的好友已经拥有更高等级的VIP了哦！", 1, new CommonUtils.ConfirmCallback() {
											
											@Override
											public void confirm(String content) {
												
											}

											@Override
											public void cancle() {
												
											}
										});
									} else {
										showBuyDialog(getActivity(), selectedLevel, selectedMonth, selectedFriendId);
									}
								}
							}
						} else if ("4303".equals(code)) {
							// Code 4303 is treated as an unknown account id; any other code shows
							// the server message, or a generic error when the message is empty.
							CommonUtils.showAlertDialog(getActivity(), "确定", "抱歉，您输入的数字id查无此人！", 1, new CommonUtils.ConfirmCallback() {
								
								@Override
								public void confirm(String content) {
									
								}

								@Override
								public void cancle() {
									
								}
							});
						} else {
							if (!TextUtils.isEmpty(msg)) {
								CommonUtils.showToast(msg);
							} else {
								CommonUtils.showToast("服务端异常！");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.showToast("查询失败，请重试！");
					}
				} else {
					CommonUtils.showToast("服务端异常！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				CommonUtils.showToast("网络连接超时");
			}
		});
		
	}
	/**
	 * The level and month arguments only choose the labels. The purchase made by the confirm
	 * button reads selectedLevel and selectedMonth at the moment it is tapped.
	 */
	public void showBuyDialog(Context context , final int level , final int month,final String id) {	
		
		//此处创建一个Dialog对象 主要用于针对Dialog拿到相应的窗口对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		//弹出Dialog对话框 同时又添加了显示具体View内容
		dialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.shop_vip_dialog, null));
		//显示当前对话框
 		 dialog.show();
		Window window = dialog.getWindow(); //得到对应的窗口对象
		View content = LayoutInflater.from(context).inflate(R.layout.shop_vip_dialog, null); //创建当前View  
		//创建一个windo的lay 参数变量
		android.view.WindowManager.LayoutParams  lp = dialog.getWindow().getAttributes(); //获取当前window layout参数对
		// Sets the dialog to 80% of the display width; on a 1080-pixel-wide screen it becomes
		// (int)(1080 × 0.8) = 864.
		lp.width = (int)(((WindowManager)content.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * (8.0f/10)); //设置宽度
		dialog.getWindow().setAttributes(lp); //设置参数  刷新UI界面
		
		// This view replaces the window content after show(), and the lookups below read from it,
		// so the labels are set on the view the user actually sees.
		window.setContentView(content);//设置当前UI布局           R.layout.shop_vip_dialog
		
		//下面获取相应的UI 进行数据填充
		TextView typeGold = (TextView) content.findViewById(R.id.shop_vip_member_tv); // VIP类型
		TextView money = (TextView) content.findViewById(R.id.shop_vip_money_tv);     //金币
		
		switch (level) {
		case 0://黄金
			typeGold.setText("黄金会员");
			break;
		case 1://白金
			typeGold.setText("白金会员");
			break;
		case 2://钻石
			typeGold.setText("钻石会员");
			break;
		case 3://至尊
			typeGold.setText("至尊会员");
			break;
		}
		// Copies the price text the tile currently shows, so the dialog matches the screen
		// whatever multiplier produced it.
		switch (month) {
		case 0://1个月
			money.setText(monthOnePrice.getText().toString()+"/一个月");
			break;
		case 1://3个月
			money.setText(monthThreePrice.getText().toString()+"/三个月");
			break;
		case 2://6个月
			money.setText(monthSixPrice.getText().toString()+"/六个月");
			break;
		case 3://12个月
			money.setText(monthTwelvePrice.getText().toString()+"/十二个月");
			break;
		}
		
		TextView cancel = (TextView) content.findViewById(R.id.cancel);
		TextView confirm = (TextView) content.findViewById(R.id.confirm);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is dismissed before the login check, so both outcomes close it.
				// vipList.get(selectedLevel) expects the catalog's entries in the same order as
				// the radio indices 0 to 3.
				if (dialog != null) {
					dialog.dismiss();
					if (NineShowApplication.mUserBase!=null) {
						// The month sent is the one of the chosen button (1, 3, 6, 12); vipData also
						// holds a unit-price entry, so its positions do not match the buttons.
						buyVip(vipList.get(selectedLevel), new String[] {"1", "3", "6", "12"}[selectedMonth], id);
					}else{
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(intent);
					}
				}
				
			}
		});
		
	}
	/**
	 * vip 充值
	 * @param vipBean
	 * @param month
	 */
	private void buyVip(VipBean vipBean, String month, String fdid) {
		// The login check is repeated here because buyVip can be reached after the session state
		// has changed since the dialog opened.
		if (NineShowApplication.mUserBase==null) {
			CommonUtils.showToast("请登录！");
		} else {
			final SignedHttpClient client = new SignedHttpClient();

			RequestParams params = new RequestParams();
			params.put("gid", vipBean.getVipType());
			params.put("month", month);
			// profit_uid is added only for a non-empty friend id, so a purchase for oneself sends
			// just gid and month.
			if (!TextUtils.isEmpty(fdid)) {
				params.put("profit_uid", fdid);
			}
			client.get("http://api.liveshow.example/shop/buyvip", params, new TextHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					Log.e("buyvip", "start");
					// Replaces the shared progressDialog field, which onSuccess and onFailure then
					// dismiss.
					progressDialog = CommonUtils.createLoadingDialog(getActivity(), "购买中...", true);
					progressDialog.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					progressDialog.dismiss();
					if (responseString != null) {
						try {
							JSONObject result = new JSONObject(responseString);
							String code = result.optString("code");
							// A body that is not JSON lands in the catch and shows the
							// purchase-failed toast. A null body is ignored after the loading
							// dialog is closed.
							handleBuyResult(code, result, vipBean.getVipType());
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast("购买失败，请重试！");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					progressDialog.dismiss();
					CommonUtils.showToast("网络连接超时");
				}
			});
		}
	}
	
	/**
	 * Dispatches on the server code. Only 200 changes cached state, while 4300, 4301 and 4302 each
	 * get their own response and any other code shows a generic failure toast.
	 */
	private void handleBuyResult(String code, JSONObject result, String vipLevel) {
		
		if ("200".equals(code)) {
			CommonUtils.showToast("购买成功");
			// Money and token balances are taken from the first element of data only. Missing keys
			// become 0 through optLong.
			JSONArray data = result.optJSONArray("data");
			
			if (data != null && data.length() > 0) {
				try {
					JSONObject dataItem = (JSONObject) data.get(0);					
					if (NineShowApplication.mUserBase!=null) {
						NineShowApplication.mUserBase.setMoney(dataItem.optLong("money"));
						NineShowApplication.mUserBase.setTokencoin(dataItem.optLong("tokencoin"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//更改用户VIP等级（为好友购买时不改自己的）
			if (TextUtils.isEmpty(selectedFriendId)) NineShowApplication.mUserBase.setViplevel(selectedLevel + 1);
		} else if ("4300".equals(code)) {
			// The message depends on the checkbox state at the time the response arrives, not when
			// the request was sent.
			if (friendCheckBox.isChecked()) {
				CommonUtils.showToast("亲，您的好友已经拥有更高等级的VIP了哦！");
			} else {
				CommonUtils.showToast("亲，您已经拥有更高等级的VIP了哦！");
			}
		} else if ("4301".equals(code)) {
			// Code 4301 opens the recharge dialog instead of a toast.
			LoginUtil.showRechargeDialog(getActivity());
		} else if ("4302".equals(code)) {
			CommonUtils.showToast("用户未登录");
		} else {
			CommonUtils.showToast("购买失败");
		}
	}
	
	/**
	 * Exactly one tile gets the pink background and the other three are made transparent. An index
	 * outside 0 to 3 leaves all four unchanged.
	 */
	@SuppressLint("NewApi")
	private void highlightMonth(int month) {
		switch (month) {
		case 0://1个月
			monthOneLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.pink));
			monthThreeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthSixLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthTwelveLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			break;
		case 1://3个月
			monthOneLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthThreeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.pink));
			monthSixLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthTwelveLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			break;
		case 2://6个月
			monthOneLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthThreeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthSixLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.pink));
			monthTwelveLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			break;
		case 3://12个月
			monthOneLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthThreeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthSixLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			monthTwelveLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.pink));
			break;

		default:
			break;
		}
	}
	/**
	 * Keeps the friend checkbox in step with the input: any text checks it and clearing the field
	 * unchecks it, so typing an id is enough to buy for a friend.
	 */
	private TextWatcher friendIdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				friendCheckBox.setChecked(false);
			} else {
				friendCheckBox.setChecked(true);
			}
		}
	};
	@Override
	public String getPageName() {
		return "商城VIP";
	}

}
