/*
 * Shows a paged list of families and the current user's own family. Each onResume resets pageIndex
 * to 0 and reloads the first page through loadFamilyList. That call rebuilds the adapter and sets
 * hasFamily, userFamily and the "my family" row from the response. Load-more requests go through
 * loadNextPage, which appends to the existing adapter and advances pageIndex. onClick reads
 * hasFamily and userFamily to choose which fragment SubPageActivity opens and what it receives.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FamilyHallAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.bean.FamilyHallResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 家族列表
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FamilyListFragment extends BaseFragment implements View.OnClickListener {

	private TextView titleView;// 标题

	private View rootView;

	private TextView rightText;

	public static final String USER_FAMILY_KEY = "user_family";

	private SignedHttpClient httpClient;

	private LinearLayout myLayout;

	/**
	 * Next page number to request. It is reset to 0 on resume and incremented after successful
	 * loads, so after the first page loads it is 1.
	 */
	private int pageIndex = 0;

	private LinearLayout rankLayout;

	private View spareView;

	private TextView rankText;

	private TextView searchText;

	private FrameLayout searchLayout;

	/**
	 * The user's own family from the last first-page response. It is passed to the detail screen
	 * when the "my family" row is tapped.
	 */
	private FamilyHallInfo userFamily;

	private PtrClassicFrameLayout refreshLayout;

	private static final String TAG = "FamilyFragment";

	private ListView listView;

	private FamilyHallAdapter adapter;

	// 用户信息
	private UserBase currentUser;

	//是否有家族
	private boolean hasFamily = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The stored token is compared with the field's initial value, so any state restored
			// from this fragment matches. A recreated fragment then skips the loading dialog.
			if (savedInstanceState.getLong("saveId") == stateToken) {
				showLoading = false;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("saveId", stateToken);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		initViews(rootView);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting the page before the first-page load lets the next load-more request page 1
		// again.
		pageIndex = 0;
		// Re-enables the search entry, which onClick disables when it opens the search screen.
		searchLayout.setEnabled(true);
		loadFamilyList(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the page end under the name returned by getPageName.
		StatsReporter.onPageEnd(getPageName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private boolean loaded = false;
	/**
	 * When false, the first-page load neither shows nor dismisses the loading dialog; onCreate
	 * clears it on restore.
	 */
	private boolean showLoading = true;
	private Dialog loadingDialog;	
	private long stateToken = 1234567;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Despite its name, the argument is the page number sent as "page". onResume always passes 0.
	 */
	private void loadFamilyList(final int family) {
		// URL encoding is switched off on the shared client before each request.
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(family));
		if (currentUser != null) {
			// The token is added only when initViews captured a user object.
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		httpClient.get("https://api.liveshow.example/family/family/getFamilyList", params, new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {
			@Override
			protected FamilyHallResultInfo parseResponse(String response, boolean isFailure) throws Throwable {
               com.google.gson.Gson gson;
               FamilyHallResultInfo familyInfo;
				 gson = new GsonBuilder().create();
				try {
					// Malformed JSON yields null, which onSuccess reports with the "no data"
					// toast.
					familyInfo = gson.fromJson(response, FamilyHallResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					familyInfo = null;
				}
				return familyInfo;
			}

			@Override
			public void onStart() {
				super.onStart();
				if (showLoading) {
					showLoadingDialog();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyHallResultInfo response) {
				if (showLoading) {
					dismissLoadingDialog();
				}
				// The page counter advances on every success, even when the response has no data.
				pageIndex++;
				if (response != null && response.getData() != null) {
					userFamily = response.getData().getUserFamily();
					// A user family counts only when its fid is non-empty. The adapter's third
					// argument mirrors hasFamily.
					if (userFamily != null && !TextUtils.isEmpty(userFamily.getFid())) {// 表示我有家族，则显示我的家族
						hasFamily = true;
						if (response.getData().getFamilyList() != null) {
							// If the family list is null, no new adapter is built and the previous
							// one (null on first load) is set again below.
							adapter = new FamilyHallAdapter(getActivity(), response.getData().getFamilyList(), true);
						}

						updateMyLayout(true);
					} else {// 表示我没有家族，不显示我的家族数据
						hasFamily = false;
						if (response.getData().getFamilyList() != null) {
							adapter = new FamilyHallAdapter(getActivity(), response.getData().getFamilyList(), false);
						}
						// The create button is shown only when the user has no family.
						rightText.setVisibility(View.VISIBLE);
						updateMyLayout(false);
					}
					listView.setAdapter(adapter);
				} else {
					CommonUtils.showToast("还没有数据哦~");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyHallResultInfo errorResponse) {
				Log.i(TAG, "onFailure");
				if (showLoading) {
					dismissLoadingDialog();
				}
				CommonUtils.showToast("网络连接超时，请重试");
				throwable.printStackTrace();
			}
		});

	}

	/**
	 * 更新我家族布局的显示
	 */
	private void updateMyLayout(boolean b) {
		if (b) {
			myLayout.setVisibility(View.VISIBLE);
		} else {
			myLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the given page and appends its families to the adapter built by loadFamilyList. No
	 * token is sent and no loading dialog is shown.
	 */
	private void loadNextPage(final int page) {
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		httpClient.get("https://api.liveshow.example/family/family/getFamilyList", params, new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {
			@Override
			protected FamilyHallResultInfo parseResponse(String response, boolean isFailure) {
				com.google.gson.Gson gson;
				FamilyHallResultInfo familyInfo;
				 gson = new GsonBuilder().create();
				try {
					familyInfo = gson.fromJson(response, FamilyHallResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					familyInfo = null;
				}
				return familyInfo;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyHallResultInfo response) {
				if (refreshLayout != null) {
					// The load-more footer is released on success and on failure, so the list can
					// request again.
					refreshLayout.loadMoreComplete(true);
				}
				if (response != null) {
					// Items are appended only when a first-page adapter already exists.
					if (adapter != null && response.getData() != null && response.getData().getFamilyList() != null) {
						adapter.addItems(response.getData().getFamilyList());
					}
					// Unlike the first-page load, the counter advances only when a response object
					// was parsed.
					pageIndex++;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyHallResultInfo errorResponse) {

				if (refreshLayout != null) {
					refreshLayout.loadMoreComplete(true);
				}
				throwable.printStackTrace();
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});

	}

	private void initViews(View view) {
		// A single client is created here and reused by both list loaders, so initViews must run
		// before onResume.
		httpClient = new SignedHttpClient();
		currentUser = NineShowApplication.mUserBase;
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("家族");
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);

		rightText = (TextView) view.findViewById(R.id.right_tv);

		rightText.setTextColor(getResources().getColor(R.color.public_selece_textcolor));

		rightText.setText(getResources().getString(R.string.family_create_btn));
		rightText.setOnClickListener(this);
		myLayout = (LinearLayout) view.findViewById(R.id.family_my_ll);
		myLayout.setOnClickListener(this);
		rankLayout = (LinearLayout) view.findViewById(R.id.family_rank_ll);
		rankLayout.setOnClickListener(this);
		searchText = (TextView) view.findViewById(R.id.family_search);
		searchLayout = (FrameLayout) view.findViewById(R.id.family_search_fl);
		searchLayout.setOnClickListener(this);
		rankText = (TextView) view.findViewById(R.id.family_rank);

		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) view.findViewById(R.id.listview);
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

			@Override
			public void loadMore() {
				// Passes the current counter, so the first load-more after the initial page asks
				// for page 1.
				loadNextPage(pageIndex);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning false disables pull-to-refresh; only loading more at the bottom is
				// active.
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

			}
		});

	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_layout, null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_tv:// 创建家族
			if(getActivity() != null){
				final Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyCreateFragment.class);
				// The intent is built first but started only when the user has no family;
				// otherwise a toast asks them to leave their family first.
				if(hasFamily){
					CommonUtils.showToast("您已经有家族了,请先退出家族!");
				}else{
					getActivity().startActivity(intent);
				}
			}
			break;
		case R.id.family_search_fl://搜索跳转
			if(getActivity() != null){
				final Intent intent = new Intent(getActivity(),SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilySearchFragment.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("myFamily", hasFamily);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
				// Disabling the search entry blocks repeat taps while the search screen is open;
				// onResume turns it back on.
				searchLayout.setEnabled(false);
			}
			break;
		case R.id.family_my_ll:// 我的家族
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyDetailFragment.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("myFamily", hasFamily);
				// userFamily comes from the most recent first-page response and may be null if
				// that response had none.
				bundle.putSerializable("familyHallInfo", userFamily);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.family_rank_ll:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyRankFragment.class);
				getActivity().startActivity(intent);
				// The rank label is disabled after the rank screen is opened.
				rankText.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {
		// A dialog is created and shown only while none exists; once one exists, later calls do
		// nothing.
		if (loadingDialog == null && getActivity() != null) {
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", false);
			loadingDialog.show();
		}
	}

	/**
	 * 关闭加载框
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			// Dismisses only a showing dialog, so calling this twice or before showing has no
			// effect.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	
	@Override
    public String getPageName() {
        return "家族列表";
    }

}
