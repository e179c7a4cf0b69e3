/*
 * Builds a purchase screen for a guard subscription on one anchor: the user picks the normal or
 * diamond tier and a term of 1, 3, 6 or 12 months, and the shared nobel object gathers the name,
 * month count, price text, gid and host image. When the fragment is created it fetches the guard
 * list and fills guardGids, and refreshPrice reads that map by tier name to set the gid. Prices
 * come from the fixed table in updatePrice. The anchor comes either from the fragment arguments or
 * from a picker dialog built from the user's subscribed list. A purchase passes a confirm dialog
 * and a login check, then a signed GET whose response code picks the outcome, while feature rows
 * open SubPageActivity and a returned pay flag scrolls the page back to the top.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.Nobel;
import com.ixvavel.sixninexiu.bean.NobelInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.VipBean;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LoginUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.MultiLineRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view registered in onCreateView reports to the single onClick switch below.
 */
@SuppressLint("NewApi")
public class ShopNobelFragment extends ReceiverFragment implements View.OnClickListener{

	private ArrayList<VipBean> vipBeans;
	/**
	 * The order under construction: name holds the tier label, type holds the month count as a
	 * string, and money holds the price text shown in the confirm dialog.
	 */
	private Nobel nobel;
	/**
	 * One slot shared by the guard-list, subscribed-anchor and purchase requests; each onStart
	 * stores a new dialog here, and the callbacks dismiss whatever is stored at that moment.
	 */
	private Dialog loadingDialog;
	/**
	 * Backs the picker; AnchorAdapter keeps this same list reference, and loadSubscribedAnchors
	 * clears and refills it after each successful fetch.
	 */
	private ArrayList<Anchor> anchors = new ArrayList<Anchor>();
	private ScrollView mainScrollView;
	private String hostImage;
	/**
	 * Starts empty, and may become null from the arguments; buying stays blocked until a non-empty
	 * uid is set, and buyGuard sends it as anchor_uid.
	 */
	private String anchorUid = "";
	private TextView hostNameView;
	private RadioButton normalRadio, diamondRadio , oneMonthRadio, threeMonthRadio, sixMonthRadio, twelveMonthRadio;
	/**
	 * Holds "normal" or "diamond"; updatePrice and showBuyConfirm branch on it, and any other
	 * value leaves the price as it is.
	 */
	private String guardType;
	private View choosePeopleButton;
	private NobelInfo nobelInfo;
	/**
	 * 根据贵族服务器信息，储存gid，现象：导致普通贵族和钻石贵族用不同gid
	 */
	private HashMap<String, String> guardGids = new HashMap<String, String>();
	/**
	 * Id of the checked duration button, kept so that switching tier re-prices the same duration.
	 */
	private int selectedTimeId;
	/**
	 * Set by onActivityResult and used once by onResume to scroll back to the top.
	 */
	private boolean payReturned = false;
	/**
	 * Values passed as the nobel_feature extra by openFeature, one per feature row handled in
	 * onClick.
	 */
	public static final String IDENTIFY_FEATURE = "identify";
	public static final String EXCLUSIVE_CAR_FEATURE = "exclusive_car";
	public static final String EXCLUSIVE_COLOR_FEATURE = "exclusive_color";
	public static final String GROWUP_FEATURE = "growup";
	public static final String GOD_MODE_FEATURE = "god_mode";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the view exists so the gid map can load while the layout is built; its
		// callbacks call refreshPrice, which reads the nobel created in onCreateView.
		loadGuardList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		
		View currentView = inflater.inflate(R.layout.shop_noble_layout, null);
		bindViews(currentView);
		currentView.findViewById(R.id.choosePeopleLayout).setOnClickListener(this);
		currentView.findViewById(R.id.rl_exclusive_car).setOnClickListener(this);
		currentView.findViewById(R.id.rl_vip_growup).setOnClickListener(this);
		currentView.findViewById(R.id.rl_god_mode).setOnClickListener(this);
		currentView.findViewById(R.id.rl_exclusive_color).setOnClickListener(this);
		currentView.findViewById(R.id.rl_identify_level).setOnClickListener(this);
		
		CommonUtils.applyTouchFeedback(currentView.findViewById(R.id.buy_noble));
		currentView.findViewById(R.id.buy_noble).setOnClickListener(this);
		normalRadio = (RadioButton) currentView.findViewById(R.id.rb_noble_nomal);
		diamondRadio = (RadioButton) currentView.findViewById(R.id.rb_noble_diamond);
		mainScrollView = (ScrollView) currentView.findViewById(R.id.sv_noble_main);
		applyRadioColors();
		setupListeners(currentView);
		
		hostNameView = (TextView) currentView.findViewById(R.id.choosePeopleName);
		
		Bundle bundleData = getArguments();
		if (bundleData != null) {
			String nobleHostName_db = bundleData.getString("choosePeopleName");
			// When the caller already names the anchor, the name is shown and the choose button is
			// hidden, so the picker can't be opened from that button.
			if (CommonUtils.isNotEmpty(nobleHostName_db)) {
				hostNameView.setText(nobleHostName_db);
				choosePeopleButton.setVisibility(View.GONE);
			}
			// Bundle.getString gives null for a missing key; onClick's TextUtils.isEmpty check
			// treats that the same as empty.
			anchorUid = bundleData.getString("anchorUid");
			hostImage = bundleData.getString("hostImage");
		}
		// These defaults match guardType "normal" and the one-month selectedTimeId set below, so
		// an untouched screen offers type "1" at 299000.
		nobel = new Nobel();
		nobel.setHostImage(hostImage);
		nobel.setName("普通守护");
		nobel.setMoney("299000九币");
		nobel.setType("1");
		
		guardType = "normal";
		selectedTimeId = R.id.rb_noble_one_month;
		return currentView;
	}

	private void bindViews(View currentView) {
		oneMonthRadio = (RadioButton) currentView.findViewById(R.id.rb_noble_one_month);
		threeMonthRadio = (RadioButton) currentView.findViewById(R.id.rb_noble_three_month);
		sixMonthRadio = (RadioButton) currentView.findViewById(R.id.rb_noble_six_month);
		twelveMonthRadio = (RadioButton) currentView.findViewById(R.id.rb_noble_twelve_month);
		choosePeopleButton = currentView.findViewById(R.id.choosePeopleBtn);
	}

	/**
	 * Colours the first ten characters of each duration label, which hold the price, and gives the
	 * six- and twelve-month labels a second colour over the bonus-days text that starts at index
	 * 10.
	 */
	private void applyRadioColors() {
		CommonUtils.setTextColorSpan(oneMonthRadio, Color.argb(255, 255, 47, 88), 0,9);
		CommonUtils.setTextColorSpan(threeMonthRadio, Color.argb(255, 255, 47, 88), 0,9);
		CommonUtils.setTextColorSpan(sixMonthRadio, Color.argb(255, 255, 47, 88), 0,9);
		CommonUtils.setTextColorSpan(twelveMonthRadio, Color.argb(255, 255, 47, 88), 0,9);
		CommonUtils.setTextColorSpan(sixMonthRadio, Color.argb(255, 240, 138, 74), 10,20);
		CommonUtils.setTextColorSpan(twelveMonthRadio, Color.argb(255, 240, 138, 74), 10,21);
	}

	private void setupListeners(View currentView) {
		((RadioGroup)currentView.findViewById(R.id.rg_noble_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The name must be set before refreshPrice, because refreshPrice looks up the gid
				// by nobel.name.
				switch (checkedId) {
				case R.id.rb_noble_nomal:
					guardType = "normal";
					nobel.setName("普通守护");
					updateButtonTexts(guardType);
					normalRadio.setTextColor(getResources().getColor(R.color.white_bg));
					diamondRadio.setTextColor(getResources().getColor(R.color.ns_main_title_bg));
					break;
				case R.id.rb_noble_diamond:
					guardType ="diamond";
					nobel.setName("钻石守护");
					updateButtonTexts(guardType);
					normalRadio.setTextColor(getResources().getColor(R.color.ns_main_title_bg));
					diamondRadio.setTextColor(getResources().getColor(R.color.white_bg));
					break;
				default:
					break;
				}
				refreshPrice();
			}
		});
		
		((MultiLineRadioGroup)currentView.findViewById(R.id.rg_noble_time)).setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
				// The type string is the month count that buyGuard later sends as the month
				// parameter.
				switch (checkedId) {
				case R.id.rb_noble_one_month:
						nobel.setType("1");
						updatePrice(guardType,checkedId);
					break;
				case R.id.rb_noble_three_month:
					nobel.setType("3");
					updatePrice(guardType,checkedId);
					break;
				case R.id.rb_noble_six_month:
					nobel.setType("6");
					updatePrice(guardType,checkedId);
					break;
				case R.id.rb_noble_twelve_month:
					nobel.setType("12");
					updatePrice(guardType,checkedId);
					break;
				default:
					break;
				}
				refreshPrice();
			}
		});
	}
	
	/**
	 * Maps tier and duration to a fixed price string in which each term is the monthly price times
	 * the months; for example, diamond for six months gives 6 × 499000 = 2994000. It also records
	 * checkedId as the current duration.
	 */
	protected void updatePrice(String guardType, int checkedId) {
		selectedTimeId = checkedId;
		switch (checkedId) {
		case R.id.rb_noble_one_month:
			if (guardType.equals("normal")) {
				nobel.setMoney("299000九币");
			}
			else if(guardType.equals("diamond")){
				nobel.setMoney("499000九币");
			}
			break;
		case R.id.rb_noble_three_month:
			if (guardType.equals("normal")) {
				nobel.setMoney("897000九币");
			}
			else if(guardType.equals("diamond")){
				nobel.setMoney("1497000九币");
			}
			break;
		case R.id.rb_noble_six_month:
			if (guardType.equals("normal")) {
				nobel.setMoney("1794000九币");
			}
			else if(guardType.equals("diamond")){
				nobel.setMoney("2994000九币");
			}
			break;
		case R.id.rb_noble_twelve_month:
			if (guardType.equals("normal")) {
				nobel.setMoney("3588000九币");
			}
			else if(guardType.equals("diamond")){
				nobel.setMoney("5988000九币");
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Rewrites the four duration labels with the chosen tier's prices, and the longer terms also
	 * show their bonus days.
	 */
	protected void updateButtonTexts(String guardType2) {
		if (TextUtils.equals(guardType2, "normal")) {
			oneMonthRadio.setText("299000九币\n一个月");
			threeMonthRadio.setText("897000九币\n三个月");
			sixMonthRadio.setText("1794000九币\n六个月(赠送15天)");
			twelveMonthRadio.setText("3588000九币\n十二个月(赠送30天)");
		}
		else if (TextUtils.equals(guardType2, "diamond")) {
			oneMonthRadio.setText("499000九币\n一个月");
			threeMonthRadio.setText("1497000九币\n三个月");
			sixMonthRadio.setText("2994000九币\n六个月(赠送15天) ");
			twelveMonthRadio.setText("5988000九币\n十二个月(赠送30天)");
		}
		// setText replaces the label text along with its colour spans, so the spans are applied
		// again after each rewrite.
		applyRadioColors();
	}

	/**
	 * Pulls the gid for the current tier name from the server map, then re-prices for the stored
	 * duration. A name not yet in the map gives a null gid.
	 */
	private void refreshPrice(){
		nobel.setGid(guardGids.get(nobel.name));
		updatePrice(guardType,selectedTimeId);
	}


	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buy_noble:
				// TextUtils.isEmpty also catches a null uid from the arguments.
				if (TextUtils.isEmpty(anchorUid)) {
					ToastUtil.show(NineShowApplication.applicationContext, "您尚未选择守护主播");
				}else {
					showBuyConfirm(getActivity());
				}
				break;
				
			case R.id.choosePeopleLayout:
				//此处应获取所关注的主播
				loadSubscribedAnchors(NineShowApplication.mUserBase);
				break;
			case R.id.rl_identify_level:
				openFeature(NobelFeatureFragment.class, IDENTIFY_FEATURE);
				break;
			case R.id.rl_exclusive_car:
				openFeature(NobelFeatureFragment.class, EXCLUSIVE_CAR_FEATURE);
				break;
			case R.id.rl_god_mode:
				openFeature(NobelFeatureFragment.class, GOD_MODE_FEATURE);
				break;	
			case R.id.rl_exclusive_color:
				openFeature(NobelFeatureFragment.class, EXCLUSIVE_COLOR_FEATURE);
				break;
			case R.id.rl_vip_growup:
				openFeature(NobelFeatureFragment.class, GROWUP_FEATURE);
				break;	
			default:
				break;
		}
	}
	/**
	 * Shows the subscribed anchors in a custom dialog; a tap copies that anchor's uid, nickname
	 * and image into the fragment and into nobel.
	 */
	private void showAnchorPicker() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown first and its window content is then replaced, because AlertDialog
		// installs its own content when it is first shown and would overwrite a view set earlier.
		dialog.show();
		Window wm = dialog.getWindow();
		View propsChoiceView = getActivity().getLayoutInflater().inflate(R.layout.shop_noble_poplayout, null);
		wm.setContentView(propsChoiceView);
		ListView anchorListView = (ListView) propsChoiceView.findViewById(R.id.shop_pop_listview);
		anchorListView.setAdapter(new AnchorAdapter(getActivity(), anchors));
		anchorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				anchorUid = anchors.get(position).getUid();
				hostNameView.setText(anchors.get(position).getNickName());
				nobel.setHostImage(anchors.get(position).getHostImage());
				nobel.setNobelHostName(anchors.get(position).getNickName());
				// Once an anchor is chosen, the choose button is hidden, as it is when the name
				// arrives through the arguments.
				choosePeopleButton.setVisibility(View.GONE);
				dialog.dismiss();
			}

		});

	}
	
	/**
	 * Builds a summary such as "299000九币/1个月" for the confirm dialog; diamond purchases get an
	 * extra line about the conversion of normal guard.
	 */
	private void showBuyConfirm(Context contextContent) {
		StringBuffer consumBuff = new StringBuffer();
		consumBuff.append(nobel.getMoney() + "/"
				+ nobel.type + "个月");
		if (guardType.equals("diamond")) {
			consumBuff.append("\n(普通守护会以2:1折算成钻石守护)");
		}
		CommonUtils.showConfirmDialog(contextContent, nobel.getHostImage(), hostNameView.getText().toString(), consumBuff.toString(), null , null, new CommonUtils.ConfirmCallback() {
			
			@Override
			public void confirm(String password) {
				
				// Without a logged-in user, confirming opens LoginActivity and no purchase is
				// sent.
				if (NineShowApplication.mUserBase == null) {
					Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(loginIntent);
				}else {
					buyGuard();
				}
			}
			
			@Override
			public void cancle() {

			}
		});
		
	}

	/**
	 * Sends the purchase as a signed GET with gid, month and anchor_uid taken from nobel and
	 * anchorUid, and shows a loading dialog while the request runs.
	 */
	private void buyGuard() {
		if (NineShowApplication.mUserBase == null) {
			CommonUtils.showToast("请登录！");
		}else {
			SignedHttpClient signedHttpClient = new SignedHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("gid", nobel.gid);//gid需要通过访问贵族服务器信息的get请求获取并缓存
			requestParams.put("month", nobel.type);
			requestParams.put("anchor_uid", anchorUid);
			signedHttpClient.get("https://api.liveshop.example/shop/buyGuard", requestParams,
					new TextHttpResponseHandler(){
						@Override
						public void onStart() {
							super.onStart();
							Log.e("buynobel", "start");
							loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "购买中...", true);
							loadingDialog.show();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Log.e("buyvip", "onFailure" + responseString);
							loadingDialog.dismiss();
							CommonUtils.showToast("网络连接超时");
							
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Log.e("buynobel", "onSuccess" + responseString);
							loadingDialog.dismiss();
							if (responseString != null) {
								try {
									JSONObject jsonObj = new JSONObject(responseString);
									String code = jsonObj.optString("code");
									// The code string decides the outcome in handleBuyResult; a
									// JSON parse failure ends in a generic failure toast.
									handleBuyResult(code,jsonObj,nobel.gid);
								} catch (Exception e) {
									e.printStackTrace();
									CommonUtils.showToast("购买失败，请重试！");
								}
							}
						}
					});
		}
	}
	
	/**
	 * Code 200 means success, and the first data element then updates the cached user's money and
	 * tokencoin. Code 4305 means an equal or higher guard already exists, code 4301 opens the
	 * recharge dialog, and any other code shows a failure toast.
	 */
	private void handleBuyResult(String responseCode,JSONObject rootJsonObject,String gid){
		if ("200".equals(responseCode)) {
			CommonUtils.showToast("购买成功");
			JSONArray dataArray = rootJsonObject.optJSONArray("data");
			if (dataArray.length() > 0) {
				JSONObject dataObject;
				try {
					dataObject = dataArray.getJSONObject(0);
					if (NineShowApplication.mUserBase != null) {
						NineShowApplication.mUserBase.setMoney(dataObject.optLong("money"));
						NineShowApplication.mUserBase.setTokencoin(dataObject.optLong("tokencoin"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if("4305".equals(responseCode)){
			CommonUtils.showToast("已经存在欲购买的贵族守护，或者已存在的比欲购买的等级高");
		}else if("4301".equals(responseCode)){
			LoginUtil.showRechargeDialog(getActivity());
		}else {
			CommonUtils.showToast("购买失败");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scroll is posted so it runs after the view has finished laying out on return, and
		// the flag is cleared so it happens once per payment return.
		if (payReturned) {
			mainScrollView.post(new Runnable() {
				
				@Override
				public void run() {
					mainScrollView.scrollTo(0, 0);
				}
			});
			payReturned = false;
		}
	}
	
	@Override
	public String getPageName() {
		return "商城守护";
	}
	
	/**
	 * A null user is sent to login. Otherwise the user's subscribed anchors are fetched with the
	 * session token in the query string, turned into Anchor beans and shown in the picker.
	 */
	public void loadSubscribedAnchors(UserBase userInfo){
		if (userInfo == null) {
			Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
			getActivity().startActivity(loginIntent);
		}else {
			SignedHttpClient signedHttpClient = new SignedHttpClient();
			String requestString = "https://api.liveshop.example/index.php/user/getSubscribeList?token="+userInfo.getToken();
			signedHttpClient.get(requestString, null, 
					new TextHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							loadingDialog.dismiss();
							if (responseString != null) {
								LogUtil.log("ShopNobelFragment", "responseString = " + responseString);
								try {
									JSONObject jsonObj = new JSONObject(responseString);
									String code = jsonObj.optString("code");
									if ("200".equals(code)) {
										JSONArray anchorsBeingSubscribed = jsonObj.optJSONArray("data");
										// Clearing first stops anchors from being duplicated when
										// the picker is opened more than once.
										anchors.clear();
										for (int i = 0; i < anchorsBeingSubscribed.length(); i++) {
											JSONObject anchorObject = anchorsBeingSubscribed.getJSONObject(i);
											Anchor anchor = new Anchor();
											anchor.setHostImage(anchorObject.optString("headimage"));
											anchor.setUid(anchorObject.optString("followuid"));
											anchor.setNickName(anchorObject.optString("nickname"));
											anchor.setIsPlay(anchorObject.optString("status"));
											anchor.setRoomId(anchorObject.optString("rid"));
											// creditlevel arrives as an int and is stored as a
											// string, because setLevelIcon reads it back from
											// getCredit.
											anchor.setCredit(anchorObject.optInt("creditlevel")+"");
											anchors.add(anchor);
										}
										// An empty list gives a toast instead of an empty dialog.
										if (anchors.size() == 0) {
											CommonUtils.showToast("您尚未关注任何主播");
										}else {
											showAnchorPicker();
										}
									}else {
										// A response code other than 200 shows a toast, while
										// parse errors are only printed.
										CommonUtils.showToast("获取您关注主播失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onStart() {
							super.onStart();
							loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取您所关注的主播...", true);
							loadingDialog.show();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							loadingDialog.dismiss();
						}
					});
		}
	}
	
	
	/**
	 * List adapter for the picker rows, where each row shows the avatar, level icon, nickname and
	 * room id.
	 */
	class AnchorAdapter extends BaseAdapter{
		
		ArrayList<Anchor> anchors = new ArrayList<Anchor>();
		Context mcontext;

		public AnchorAdapter(Context context, ArrayList<Anchor> anchors){
			mcontext = context;
			// Keeps the caller's list rather than a copy, so changes to the fragment's anchors
			// show up here.
			this.anchors = anchors;
		}

		public int getCount() {
			return anchors.size();
		}

		public Object getItem(int position) {
			return anchors.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup group) {
			class ViewHolder{
				CircularImageView hostimage;
				ImageView levelimage;
				TextView hostName;
				TextView roomId;
			}
			ViewHolder holder = null;
			// New rows are inflated once and store their child views in a tag, and recycled rows
			// reuse that holder instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.shop_nobel_host_popitem, null);
				holder.hostimage = (CircularImageView) convertView.findViewById(R.id.noble_host_data_hostimage);
				holder.levelimage = (ImageView) convertView.findViewById(R.id.noble_host_data_levelimage);
				holder.hostName = (TextView) convertView.findViewById(R.id.noble_host_data_hostname);
				holder.roomId = (TextView) convertView.findViewById(R.id.noble_host_data_roomid);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			NineShowApplication.displayImage(holder.hostimage, anchors.get(position).getHostImage());
			CommonUtils.setLevelIcon(anchors.get(position).getCredit(), holder.levelimage);
			holder.hostName.setText(anchors.get(position).getNickName());
			holder.roomId.setText("ID: " + anchors.get(position).getRoomId());
			return convertView;
		}

		public void setAnchors(ArrayList<Anchor> anchors) {
			this.anchors = anchors;
			notifyDataSetChanged();
		}

		public ArrayList<Anchor> getAnchors() {
			return anchors;
		}
		
		
	}

	/**
	 * Fetches the guard configuration; on success, Gson turns it into NobelInfo, and each guard's
	 * name is mapped to its gid.
	 */
	private void loadGuardList(){
		SignedHttpClient signedHttpClient = new SignedHttpClient();
		signedHttpClient.get("https://api.liveshop.example/shop/getGuardList", null,
				new TextHttpResponseHandler(){
					
					@Override
					public void onStart() {
						super.onStart();
						Log.e("buynobel", "start");
						// The loading dialog is created only when getActivity() returns non-null.
						if (getActivity() != null) {
							loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "正在加载守护数据…", true);
							loadingDialog.show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.e("buyvip", "onFailure" + responseString);
						loadingDialog.dismiss();
						CommonUtils.showToast("加载守护金额失败");
						refreshPrice();//刷新显示
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.e("buynobel", "onSuccess" + responseString);
						loadingDialog.dismiss();
						if (!TextUtils.isEmpty(responseString)) {
							// Gson may return null, and data may be missing; either case gives the
							// server-error toast without touching the map.
							nobelInfo = new Gson().fromJson(responseString, NobelInfo.class);
							if (nobelInfo != null && nobelInfo.data != null) {
								if (nobelInfo.data.guardlist != null && nobelInfo.data.guardlist.size() > 0) {
									for (Nobel tmpNobel : nobelInfo.data.guardlist) {
										guardGids.put(tmpNobel.name, tmpNobel.gid);
										// 名称+月数 -> 价格
										if ("普通守护".equals(tmpNobel.name)) {
											if (nobelInfo.data.nbuytimelist != null) {
												for (Nobel nobel : nobelInfo.data.nbuytimelist) {
													guardGids.put(tmpNobel.name + nobel.type, nobel.money);
												}
											}
										}else {
											if (nobelInfo.data.hbuytimelist != null) {
												for (Nobel nobel : nobelInfo.data.hbuytimelist) {
													guardGids.put(tmpNobel.name + nobel.type, nobel.money);
												}
											}
										}
									}
								}
								// Once the map is filled, refreshPrice lets the current order pick
								// up the gid for its tier.
								refreshPrice();
							}else {
								CommonUtils.showToast("服务器异常");
							}
						}else {
							CommonUtils.showToast("服务器异常");
						}
					}
				});
	}
	
	/**
	 * Opens SubPageActivity hosting the given fragment class, passing the feature key inside a
	 * nested bundle and waiting for a result under request code 200.
	 */
	public void openFeature(final Class<? extends Fragment> cls, String keys) {
		Intent intent = new Intent(getActivity(), SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", cls);
		Bundle bundle = new Bundle();
		bundle.putString("nobel_feature", keys);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, 200);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 101 is checked, with no check on the request code; its pay_tag extra
		// sets the flag that onResume uses to scroll to the top.
		if (101 == resultCode) {
			payReturned  = data.getBooleanExtra("pay_tag", false);
		}
	}
	
}
