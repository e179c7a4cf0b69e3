/*
 * Shows one family's detail page: the family passed in the fragment arguments is fetched from the
 * server on every resume, and the response fills the poster, notice, intro, leader, and up to four
 * anchor and five member avatars. The fetch and the server's answer decide what the single
 * top-right action button offers: manage, quit, apply, or withdraw an application. The flags
 * inFamily, canManage, applying and myFamily are shared between the response handler, the click
 * handler and the action requests. Tapping the button opens a confirm dialog, which sends an
 * apply, quit or cancel request and then updates the label and flags from the returned code. Other
 * taps open sub-pages in SubPageActivity, keyed by the family's fid.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyDetailResulyInfo;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.bean.FamilyInfoData;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserFamilyDataInfoData;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fragment for one family's detail page; it also listens for clicks on its own views.
 */
public class FamilyDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Name of the private SharedPreferences file opened in bindViews.
	 */
	private static final String STATE_KEY = "RECORD_STATE";
	private static final String TAG = "FamilyDetailFragment";

	private TextView titleText; // 标题
	private TextView actionButton; // 右侧按钮
	private ImageView posterView; // 宣传
	private TextView noticeText;// 广告部分的文字的宣传
	private ImageView anchorHead1;
	private ImageView anchorHead2;
	private ImageView anchorHead3;
	private ImageView anchorHead4;
	private ImageView leaderHead;
	private TextView leaderName;
	private ImageView leaderGrade;
	private TextView nameText;
	private TextView badgeText;
	private TextView anchorNumText;
	private CircularImageView memberHead1;
	private CircularImageView memberHead2;
	private CircularImageView memberHead3;
	private CircularImageView memberHead4;
	private CircularImageView memberHead5;
	private TextView introText;

	private LinearLayout posterLayout;
	private LinearLayout richerLayout;
	private LinearLayout honourLayout;

	private RelativeLayout anchorLayout;
	private RelativeLayout memberLayout;
	private TextView richBtn;
	private TextView honourBtn;
	/**
	 * Member type string taken from the user's family info; it selects manage versus quit and is
	 * forwarded to the manager page.
	 */
	private String mtype;
	private View loadingLayout;//加载布局
	private Dialog loadingDialog;//加载中布局

	private UserBase userBase;

	private SharedPreferences prefs;
	private Context context;

	private FamilyHallInfo familyHallInfo;
	/**
	 * Set from the loaded user family info; it decides whether the action button manages/quits or
	 * applies/withdraws.
	 */
	private boolean inFamily = false;
	private boolean canManage; // 是否具有管理权限, 否则是显示"退出家族"
	private boolean myFamily = false; // 是否属于当前家族
	/**
	 * True while the user has a pending application; set from the response's isApply value and
	 * from apply/cancel results.
	 */
	private boolean applying;
	/**
	 * Family id from the fragment arguments, sent with every request made here.
	 */
	private String fid;

	/**
	 * Avatar URLs currently shown, capped at the number of slots; created lazily in the request's
	 * onStart.
	 */
	private List<String> anchorList;
	private List<String> memberList;

	/**
	 * Fixed avatar slots filled in order by the response handler: four anchor slots and five
	 * member slots.
	 */
	private List<ImageView> anchorViews;
	private List<ImageView> memberViews;

	/**
	 * Set from the loaded family info and passed to the manager page under the key "id",
	 * separately from fid.
	 */
	private String familyId; // 家族ID

	/**
	 * Action codes shared by showConfirmDialog and requestAction to pick the message, URL and
	 * result handling.
	 */
	private int ACTION_QUIT = 1;
	private int ACTION_APPLY = 2;
	private int ACTION_CANCEL = 3;
	private int ACTION_UNUSED = 4;

	/**
	 * While true, family loads show and hide the loading dialog; it becomes false only when
	 * onCreate sees restored state carrying saveMarker.
	 */
	private boolean firstLoad = true;



	/**
	 * Written into the saved state and compared in onCreate to recognise a restore by this
	 * fragment.
	 */
	private long saveMarker = 123456;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Checked before super.onCreate so that firstLoad is already decided before any load
		// begins.
		if (savedInstanceState != null) {
			if (savedInstanceState.getLong("saveId") == saveMarker) {
				 firstLoad = false;
				Log.i("FamilyDetailFragment", "savedInstanceState");
			}
		}

		Log.i("FamilyDetailFragment", "onCreate");
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden while this page is showing.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores only the marker; no page data is saved, because onResume reloads everything from
		// the server.
		outState.putLong("saveId", saveMarker);
	}

  

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Views must be bound here, before onResume, because onResume uses actionButton and
		// loadFamilyInfo writes to the other views.
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the button that was disabled when the manager page was opened.
		actionButton.setEnabled(true);

		// A static flag set by FamilyMemberFragment forces mtype to "5", which falls in the
		// managing range 4..6; the flag is cleared so this happens only once. A later load with
		// user family info overwrites mtype again.
		if (FamilyMemberFragment.resetMtypeOnResume) {
			mtype = String.valueOf(5);
			FamilyMemberFragment.resetMtypeOnResume = false;
		}
		// Reloads on every resume, so changes made on sub-pages appear when the user comes back.
		loadFamilyInfo(fid);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page label that getPageName returns.
		StatsReporter.onPageEnd("家族详情页");
	}

	private void bindViews(View rootView) {

		// Login state is read once, when views are bound; loadFamilyInfo sends a token only if a
		// user was present at that moment.
		userBase = NineShowApplication.mUserBase;
		prefs = getActivity().getSharedPreferences(STATE_KEY,
				Context.MODE_PRIVATE);

		// Arguments must hold a FamilyHallInfo under "familyHallInfo"; its fid is read right away
		// and used by every request and sub-page.
		familyHallInfo = (FamilyHallInfo) getArguments().getSerializable(
				"familyHallInfo");

		myFamily = getArguments().getBoolean("myFamily");

		fid = familyHallInfo.getFid();
		Log.i("FamilyDetailFragment", "FID" + fid);
		context = getActivity();
		titleText = (TextView) rootView.findViewById(R.id.title);
		actionButton = (TextView) rootView.findViewById(R.id.right_tv);
		actionButton.setVisibility(View.VISIBLE);
		// The label stays blank until the first response sets it.
		actionButton.setText("");
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(this);

		posterLayout = (LinearLayout) rootView
				.findViewById(R.id.family_poster);
		posterLayout.setOnClickListener(this);
		anchorLayout = (RelativeLayout) rootView
				.findViewById(R.id.family_anchor_rl);
		anchorLayout.setOnClickListener(this);
		memberLayout = (RelativeLayout) rootView
				.findViewById(R.id.family_member_rl);
		memberLayout.setOnClickListener(this);
		richerLayout = (LinearLayout) rootView
				.findViewById(R.id.family_richer);
		richerLayout.setOnClickListener(this);
		richBtn = (TextView) rootView.findViewById(R.id.family_rich_btn);
		honourLayout = (LinearLayout) rootView
				.findViewById(R.id.family_honour);
		honourBtn = (TextView) rootView.findViewById(R.id.family_honour_btn);
		honourLayout.setOnClickListener(this);

		loadingLayout = rootView.findViewById(R.id.loading_layout);
		posterView = (ImageView) rootView
				.findViewById(R.id.family_poster_first);
		noticeText = (TextView) rootView
				.findViewById(R.id.family_detail_notice_content);
		nameText = (TextView) rootView.findViewById(R.id.family_name_tv);
		badgeText = (TextView) rootView.findViewById(R.id.family_badge_tv);
		anchorNumText = (TextView) rootView
				.findViewById(R.id.family_anchor_num_first);
		// List order matches the layout order; response entry i goes into slot i.
		anchorViews = new ArrayList<ImageView>();
		anchorHead1 = (ImageView) rootView
				.findViewById(R.id.family_anchor_head1);
		anchorViews.add(anchorHead1);
		anchorHead2 = (ImageView) rootView
				.findViewById(R.id.family_anchor_head2);
		anchorViews.add(anchorHead2);
		anchorHead3 = (ImageView) rootView
				.findViewById(R.id.family_anchor_head3);
		anchorViews.add(anchorHead3);
		anchorHead4 = (ImageView) rootView
				.findViewById(R.id.family_anchor_head4);
		anchorViews.add(anchorHead4);

		// Five member slots, filled the same way as the anchor slots.
		memberViews = new ArrayList<ImageView>();
		memberHead1 = (CircularImageView) rootView
				.findViewById(R.id.family_member_head1);
		memberViews.add(memberHead1);
		memberHead2 = (CircularImageView) rootView
				.findViewById(R.id.family_member_head2);
		memberViews.add(memberHead2);
		memberHead3 = (CircularImageView) rootView
				.findViewById(R.id.family_member_head3);
		memberViews.add(memberHead3);
		memberHead4 = (CircularImageView) rootView
				.findViewById(R.id.family_member_head4);
		memberViews.add(memberHead4);
		memberHead5 = (CircularImageView) rootView
				.findViewById(R.id.family_member_head5);
		memberViews.add(memberHead5);
		leaderHead = (ImageView) rootView
				.findViewById(R.id.family_leader_head);
		leaderName = (TextView) rootView.findViewById(R.id.family_leader_name);
		leaderGrade = (ImageView) rootView
				.findViewById(R.id.family_leader_grade);
		introText = (TextView) rootView
				.findViewById(R.id.family_introduce_first);
	}

	/**
	 * 显示家族详情信息
	 */
	private void showFamilyInfo(FamilyInfoData familyInfo) {
		// Fills the header from the loaded data; the check is made on the argument object, while
		// the values shown come from familyInfo.
		if (familyHallInfo != null) {
			
			NineShowApplication.getImageLoaderConfig().displayImage(familyInfo.getFbackground(), posterView);
			// Remembered for the manager page.
			familyId = familyInfo.getId();
			titleText.setText(familyInfo.getFname());
			nameText.setText(familyInfo.getFname());
			badgeText.setText(familyInfo.getFbadge());
			// Concatenating with an empty string passes the count as text, so setText shows the
			// number itself rather than using the resource-id overload.
			anchorNumText.setText(familyInfo.getAnchornum() + "");
		}
	}

	private void loadFamilyInfo(final String fid) {

		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		// The token is added only for a logged-in user, so guests still get the public family
		// data.
		if (userBase != null) {
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		client.get("https://api.liveshow.example/family/family/getFamilyInfo", params,
				new BaseJsonHttpResponseHandler<FamilyDetailResulyInfo>() {

					@Override
					protected FamilyDetailResulyInfo parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// Malformed JSON yields null instead of an exception, and onSuccess then
						// shows the no-data toast.
						Gson gson = new GsonBuilder().create();

						FamilyDetailResulyInfo info;

						try {
							info = gson.fromJson(rawJsonData,
									FamilyDetailResulyInfo.class);

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							info = null;
						}
						return info;
					}
					 @Override
					 public void onStart() {
					 super.onStart();
					 // The loading dialog appears only on a first load; a restored fragment
					 // reloads without it.
					 if(firstLoad){
					 bindBackButton();
					 }
						// The lists are created here because onSuccess clears them on its first
						// run.
						if (anchorList == null) {
							anchorList = new ArrayList<String>();
						}
						if (memberList == null) {
							memberList = new ArrayList<String>();
						}
					 }

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							FamilyDetailResulyInfo response) {
						Log.i("FamilyDetailFragment", "onFailure");
						// Dismissed only when firstLoad, matching the case in which onStart showed
						// the dialog.
						if(firstLoad){
							getBroadcastManager();
						}
						CommonUtils.showToast("网络连接超时，请重试");
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonData,
							FamilyDetailResulyInfo response) {

						 // The dialog is closed before parsing, so it also goes away when the body
						 // is empty or unparsable.
						 if(firstLoad){
						 getBroadcastManager();
						 }
						 if (response != null) {
							 if (response.getCode() == 200) {

							 // Copies at most anchorViews.size() URLs; for example, six anchors
							 // fill slots 0 to 3 and the last two are ignored, while two anchors
							 // fill slots 0 and 1.
							 anchorList.clear();

							 if (response.getData().getAnchorList().size() <= anchorViews
							 .size()) {

							 for (int i = 0; i < response.getData()
							 .getAnchorList().size(); i++) {
							 anchorList.add(response.getData()
							 .getAnchorList().get(i));
							 anchorViews.get(i).setVisibility(View.VISIBLE);
							 NineShowApplication.getImageLoaderConfig().displayImage(response.getData()
										 .getAnchorList().get(i), anchorViews
										 .get(i));
							 }
							 } else {

							 for (int i = 0; i < anchorViews.size(); i++) {
								 anchorList.add(response.getData()
										 .getAnchorList().get(i));
								 anchorViews.get(i).setVisibility(View.VISIBLE);
							 NineShowApplication.getImageLoaderConfig().displayImage(response.getData()
							 .getAnchorList().get(i), anchorViews
							 .get(i));
							 }
							 }

							 // Leftover anchor slots become INVISIBLE so the row keeps its
							 // spacing; for two anchors, slots 2 and 3 are hidden.
							 if (anchorList.size() < 4) {
							 for (int i = anchorList.size(); i <
							 4; i++) {
							 anchorViews
							 .get(i).setVisibility(
							 View.INVISIBLE);
							 }
							 }

							 memberList.clear();
							 List<String> memberAvatarList = response.getData()
									 .getMemberList();
							 // Members follow the same capping: seven members fill all five slots,
							 // and three fill slots 0 to 2.
							 if (memberAvatarList.size() <= memberViews.size()) {
							 for (int i = 0; i < memberAvatarList.size(); i++) {
							 memberList.add(memberAvatarList.get(i));
							 memberViews.get(i).setVisibility(View.VISIBLE);
							 NineShowApplication.displayImage(memberViews.get(i),
							 memberAvatarList.get(i));

							 }
							 } else {
							 for (int i = 0; i < memberViews.size(); i++) {
							 memberList.add(memberAvatarList.get(i));
							 memberViews.get(i).setVisibility(View.VISIBLE);
							 NineShowApplication.displayImage(memberViews.get(i),
							 memberAvatarList.get(i));
							 }
							 }

							 // Unused member slots use GONE, so the remaining avatars close up;
							 // for three members, slots 3 and 4 are removed.
							 if (memberList.size() < memberViews.size()) {
							 for (int i = memberList.size(); i <
							 memberViews.size(); i++) {

							 memberViews.get(i).setVisibility(View.GONE);
							 }
							 }

							 // An isApply of "0", or the myFamily argument, means no pending
							 // application and shows the apply label; anything else shows
							 // withdraw.
							 if (String.valueOf(response.getData().getIsApply())
							 .equals("0") ||
							 myFamily) {
							 applying = false;
							 actionButton.setText(R.string.family_apply_join);
							 } else {
							 applying = true;
							 actionButton.setText(R.string.family_exit_apply);
							 }

							 // Runs after the apply label is set, so a family membership label
							 // (manage or quit) replaces it.
							 if (response.getData().getUserFamilyinfo() !=
							 null) {
							 // 存在用户家族信息
							 showUserFamilyInfo(response.getData()
									 .getUserFamilyinfo());

							 }
							 // 家族详情
							 if (response.getData().getFamilyInfo() != null &&
							 !TextUtils.isEmpty(response.getData()
							 .getFamilyInfo().getId())) {

							 FamilyInfoData info = response.getData()
									 .getFamilyInfo();
							 showFamilyInfo(info);

							 // The literal text "null" from the server is shown as an empty field;
							 // the notice below is handled the same way.
							 if ("null".equals(info.getFdesc())) {
							 introText.setText("");
							 } else {
							 introText.setText(info.getFdesc());
							 }

							 if ("null".equals(info.getFnotic())) {
							 noticeText.setText("");
							 } else {
							 noticeText.setText(info.getFnotic());
							 }

							 }

							 // Leader info is read only inside the code-200 branch; the wealth
							 // level is turned into a String for the icon helper.
							 CommonUtils.setWealthLevelIcon("" + response.getData().getLeaderInfo().getWealth(),leaderGrade);
							 leaderName.setText(response.getData().getLeaderInfo().getNickname());
							 NineShowApplication.displayImage(leaderHead, response.getData()
							 .getLeaderInfo().getHeadimage());
							 } else if (401 == response.getCode()) {
							 }
						 } else {
							 // Reached when the body could not be parsed into
							 // FamilyDetailResulyInfo.
							 CommonUtils.showToast("还没有数据哦~");
						 }
					}
				});

	}

	private void showUserFamilyInfo(UserFamilyDataInfoData userFamilyInfo) {
		// An empty fid means the user belongs to no family, so only inFamily is cleared and
		// canManage and the label keep their earlier values.
		if (!TextUtils.isEmpty(userFamilyInfo.getFid())) {
			// 存在所属家族
			mtype = userFamilyInfo.getMtype();
			// mtype must be a numeric string, or parseInt throws. For example, 4, 5 and 6 can
			// manage, while 3 or 7 get the quit button.
			if (Integer.parseInt(mtype) > 3 && Integer.parseInt(mtype) <= 6) {
				// 都有管理权限的mtype
				actionButton.setText(R.string.family_detail_manage);
				inFamily = true;
				canManage = true;
			} else {
				inFamily = true;
				canManage = false;
				actionButton.setText(R.string.family_exit);
			}
		} else {
			// 不存在所属家族
			inFamily = false;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View rootView = (View) inflater.inflate(
				R.layout.family_detail_layout, null);
		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Decision order: manage if the user is a member with rights, quit if a plain member,
		// withdraw if applying, a toast if myFamily, and otherwise apply.
		case R.id.right_tv:
			if (inFamily) {
				if (canManage) {
					// 跳转到管理
					
					if (getActivity() != null) {
						

						Intent i = new Intent(getActivity(),
								com.ixvavel.sixninexiu.activity.SubPageActivity.class);
						i.putExtra("CLASSFRAMENT",
								FamilyManagerFragment2.class);
						Bundle bundle = new Bundle();
						bundle.putString("mtype", mtype);
						bundle.putString("fid", fid);
						bundle.putString("id", familyId);
						i.putExtra("bundle", bundle);
						getActivity().startActivity(i);

						// Disabled so a second tap cannot open another manager page; onResume
						// enables it again.
						actionButton.setEnabled(false);
					}

				} else {
					showConfirmDialog(context, ACTION_QUIT);
				}
			} else {
				if (applying) {
					showConfirmDialog(context, ACTION_CANCEL);
				} else {
					// myFamily comes from the arguments and blocks applying even when the server
					// reports no membership.
					if (myFamily) {
						CommonUtils.showToast("你已经是家族成员,不能申请家族");
					} else {
						showConfirmDialog(context, ACTION_APPLY);
					}
				}
			}
			break;
		case R.id.family_poster:
			if (getActivity() != null) {
				
				// Forwards the notice text currently on screen, so the intro page shows what the
				// last load filled in.
				String notice = (String) noticeText.getText();
				Intent i = new Intent(getActivity(),
						com.ixvavel.sixninexiu.activity.SubPageActivity.class);
				i.putExtra("CLASSFRAMENT", FamilyIntroduceFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("content", notice);
				i.putExtra("bundle", bundle);
				getActivity().startActivity(i);
			}

			break;
		case R.id.family_anchor_rl:
			// isFastDoubleClick screens out rapid repeat taps before another sub-page is opened.
			if(!CommonUtils.isFastDoubleClick()){
				if (getActivity() != null) {
				Intent i = new Intent(getActivity(),
						com.ixvavel.sixninexiu.activity.SubPageActivity.class);
				i.putExtra("CLASSFRAMENT", FamilyAnchorFragment.class);
				Bundle bundle = new Bundle();
				// The sub-pages use the fid from the arguments, not the familyId from the
				// response.
				bundle.putString("fid", familyHallInfo.getFid());
				i.putExtra("bundle", bundle);
				getActivity().startActivity(i);
				}
			}
			break;
		case R.id.family_member_rl:
			if(!CommonUtils.isFastDoubleClick()){
				if (getActivity() != null) {
					Intent i = new Intent(getActivity(),
							com.ixvavel.sixninexiu.activity.SubPageActivity.class);
					i.putExtra("CLASSFRAMENT", FamilyMemberFragment2.class);
					Bundle bundle = new Bundle();
					bundle.putString("fid", familyHallInfo.getFid());
					i.putExtra("bundle", bundle);
					getActivity().startActivity(i);
				}
			}
			break;
		case R.id.family_honour:
			if(!CommonUtils.isFastDoubleClick()){
				if (getActivity() != null) {
					Intent i = new Intent(getActivity(),
							com.ixvavel.sixninexiu.activity.SubPageActivity.class);
					i.putExtra("CLASSFRAMENT", FamilyHonourFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("fid", familyHallInfo.getFid());
					i.putExtra("bundle", bundle);
					getActivity().startActivity(i);
				}

			}
			break;
		case R.id.family_richer:
			if(!CommonUtils.isFastDoubleClick()){
				if (getActivity() != null) {
					Intent i = new Intent(getActivity(),
							com.ixvavel.sixninexiu.activity.SubPageActivity.class);
					i.putExtra("CLASSFRAMENT", FamilyRichRankFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("fid", familyHallInfo.getFid());
					// The rich-rank page also gets the badge taken from the arguments.
					bundle.putString("fbadge", familyHallInfo.getFbadge());
					i.putExtra("bundle", bundle);
					getActivity().startActivity(i);

				}
			}
			break;
		}
	}

	private void showConfirmDialog(Context context, final int action) {
		// The apply message announces the submission before the request is sent; the request goes
		// out only after the user confirms.
		String message = null;
		if (action == ACTION_APPLY) {
			message = "您的申请已提交,申请结果会以\r\n系统消息的方式告知您";
		} else if (action == ACTION_QUIT) {
			message = "您真的要退出家族吗？";
		} else if (action == ACTION_CANCEL) {
			message = "您真的要退出申请吗？";
		}
		CommonUtils.showConfirmDialog(context, message, AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
			@Override
			public void confirm(String customFlag) {
				// The user is checked at confirm time; a guest is sent to LoginActivity and no
				// request is made.
				if (NineShowApplication.mUserBase != null) {
					if (action == ACTION_APPLY) {
						requestAction(ACTION_APPLY);
					} else if (action == ACTION_QUIT) {
						requestAction(ACTION_QUIT);
					} else if (action == ACTION_CANCEL) {
						requestAction(ACTION_CANCEL);
					}

				} else {
					if (getActivity() != null) {
						Intent i = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(i);
					}

				}

			}

			@Override
			public void cancle() {

			}
		});

	}

	/**
	 * Each action maps to its own endpoint, all sent with the same fid and token, so it needs a
	 * logged-in user, as showConfirmDialog ensures.
	 */
	private void requestAction(final int action) {
		String url = null;
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		if (action == ACTION_APPLY) {
			url = "https://api.liveshow.example/family/family/appyfamily";
			params.put("fid", fid);
			params.put("token", NineShowApplication.mUserBase.getToken());
		} else if (action == ACTION_QUIT) {
			url = "https://api.liveshow.example/family/family/leavefamily";
			params.put("fid", fid);
			params.put("token", NineShowApplication.mUserBase.getToken());
		} else if (action == ACTION_CANCEL) {
			url = "https://api.liveshow.example/family/family/removeappyfamily";
			params.put("fid", fid);
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Shows the loading dialog whatever firstLoad is; it appears only if the dialog
				// has never been created (see bindBackButton).
				bindBackButton();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i("FamilyDetailFragment", "responseString" + responseString);
				// Dismissed before parsing, so the dialog closes whatever code comes back.
				getBroadcastManager();

				try {
					if (responseString != null) {
						int code = new JSONObject(responseString)
								.optInt("code");
						// On code 200 only the label and flags change and the page is not
						// reloaded: apply sets applying, quit clears membership, and cancel clears
						// applying.
						if (code == 200) {
							if (action == ACTION_APPLY) {
								CommonUtils.showToast("申请成功,审核中...");
								actionButton.setText(R.string.family_exit_apply);
								applying = true;

							} else if (action == ACTION_QUIT) {
								resetJoinState();
								CommonUtils.showToast("退出家族成功");
							} else if (action == ACTION_CANCEL) {
								actionButton.setText(R.string.family_apply_join);
								applying = false;
								CommonUtils.showToast("取消申请成功");
							}
						}

						// A separate check from the chain below, so the 5503 toast is independent
						// of the other code toasts.
						if (code == 5503) {
							CommonUtils.showToast("你已经是家族成员,不能申请家族");
						}
						if (code == 5502) {
							CommonUtils.showToast("获取家族信息失败");
						} else if (code == 5504) {
							CommonUtils.showToast("正在申请的家族超过五个");
						} else if (code == 5505) {
							CommonUtils.showToast("已经申请过该家族");
						} else if (code == 5506) {
							CommonUtils.showToast("申请家族失败");
						} else if (code == 5999) {
							CommonUtils.showToast("家族已关闭");
						} else if (code == 5507) {
							// A rejection clears the pending state and restores the apply label
							// through resetJoinState.
							applying = false;
							CommonUtils.showToast("已经被拒绝!");
							resetJoinState();
						}

					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Closes the dialog on a network failure; the label and flags stay unchanged.
				getBroadcastManager();
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	/**
	 * Restores the apply label and clears inFamily; applying and canManage are left as they are.
	 */
	private void resetJoinState() {
		actionButton.setText(R.string.family_apply_join);
		inFamily = false;
	}
	
	/**
	 * 显示加载中对话框
	 */
	public void bindBackButton() {
		// Only a call made while the field is still null creates and shows the dialog; dismissing
		// it does not clear the field, so later calls return without showing anything.
		if (loadingDialog == null && getActivity() != null) {
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...",true);
			loadingDialog.show();
		}
	}
	/**
	 * 关闭加载中对话框
	 */
	public void getBroadcastManager() {
		// Calling this when no dialog exists or it is already hidden has no effect, so every
		// response path can call it.
		if (loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public String getPageName() {
		// Same label as the one passed to StatsReporter in onPause.
		return "家族详情页";
	}

}
