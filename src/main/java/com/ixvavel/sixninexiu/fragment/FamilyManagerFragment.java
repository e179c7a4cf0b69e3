/*
 * Lists a family's pending membership applications for review, one page at a time. onCreateView
 * binds the views and the load-more handler first. onActivityCreated then reads the "mtype" and
 * "fid" arguments and starts loadAuditList(false). The first successful page creates the adapter
 * with the audit type and family id; later load-more pages are appended to it. pageIndex is shared
 * by every request and advances after each success.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyManagerAuditAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyManagerResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

/**
 * 家族管理:审核申请
 *
 */
public class FamilyManagerFragment extends BaseFragment {

	private static final String TAG = "FamilyManagerAuditFragment";

	private TextView titleView;

	private View loadingLayout;

	private String familyId;

	/**
	 * Parsed from the "mtype" argument and handed to the adapter on the first page.
	 */
	private int auditType;

	private ListView listView;

	private FamilyManagerAuditAdapter adapter;

	private PtrClassicFrameLayout refreshLayout;
	
	/**
	 * Page counter sent as "per_page". It starts at 0 and rises after each successful response,
	 * giving 0, 1, 2 for the first three successful loads.
	 */
	private int pageIndex = 0;
	
	private SignedHttpClient httpClient;

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_manager_aduit, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();

	}

	private void initData() {
		httpClient = new SignedHttpClient();
		Bundle bundle = getArguments();
		
		// "mtype" must hold a numeric string; Integer.parseInt throws NumberFormatException
		// otherwise.
		auditType = Integer.parseInt(bundle.getString("mtype"));
		familyId = bundle.getString("fid");
		// This first load runs after onCreateView, so the loading layout and refresh views already
		// exist for its callbacks.
		loadAuditList(false);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("审核申请");
		loadingLayout = view.findViewById(R.id.loading_layout);

		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) view.findViewById(R.id.listview);
	
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

			@Override
			public void loadMore() {
				// Load-more requests pass true, so they never touch the full-screen loading
				// layout.
				loadAuditList(true);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh stays off; new items arrive only through load-more.
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

			}
		});

	}

	private void loadAuditList(final boolean loadMore) {
		// The login token is appended to the URL from the application's current user, which must
		// be non-null here.
		String shenhe_URL = "https://api.liveshow.example/family/familyManage/applyLists?token=" + NineShowApplication.mUserBase.getToken();
		RequestParams params = new RequestParams();
		params.put("fid", familyId);
		//获取第几页
			params.put("per_page", pageIndex + "");
		httpClient.post(shenhe_URL, params, new BaseJsonHttpResponseHandler<FamilyManagerResult>() {

			@Override
			protected FamilyManagerResult parseResponse(String response, boolean isFailure) {
				FamilyManagerResult result = null;
				try {
					Gson gson = new Gson();
					// An empty body is treated like a parse failure: the result stays null and
					// onSuccess shows the no-members toast.
					if (!TextUtils.isEmpty(response)) {
						result = gson.fromJson(response, FamilyManagerResult.class);
					}
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyManagerResult response) {
				if (refreshLayout != null) {
					refreshLayout.loadMoreComplete(true);
				}
				if (response != null) {
					// A counter of 0 marks the first page. That page builds a new adapter only
					// while the fragment is attached to an activity.
					if (pageIndex == 0) {//第一次加载
						if (getActivity() != null) {
							adapter = new FamilyManagerAuditAdapter(getActivity(), response.getData(),auditType,familyId);
							listView.setAdapter(adapter);
						}
					} else {
						if (response.getData() != null) {
							// Later pages are added to the adapter built on page 0.
							adapter.addAuditData(response.getData());
						}

					}
				} else {
					CommonUtils.showToast("没有家族成员！");
				}
				if(!loadMore){
					loadingLayout.setVisibility(View.GONE);
				}
				// The counter advances even when the response was null, so the next request asks
				// for the following page.
				pageIndex++;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyManagerResult errorResponse) {
				if (refreshLayout != null) {
					refreshLayout.loadMoreComplete(true);
				}
				CommonUtils.showToast("网络连接超时，请重试");
				
				// Only the initial load hides the loading layout; load-more failures only release
				// the footer and show a toast.
				if(!loadMore){
					loadingLayout.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onStart() {
				super.onStart();
				if(!loadMore){
					loadingLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});

	}

}
