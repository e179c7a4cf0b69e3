/*
 * Shows a paged list of phone live anchors that the user can pull to refresh, page through with
 * load-more, and tap to open a live room. onCreateView builds the view hierarchy only once,
 * through inflateView. It then calls loadAnchors, which fetches a page and passes the parsed
 * result to handleSuccess or handleFailure. Those two methods update the shared anchors list, the
 * adapter and the page counter. The page field is both the number sent to the server and the
 * switch between replacing the list (page 0) and appending to it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.MBLiveListResultInfo;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveState;
import com.ixvavel.sixninexiu.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 手机直播列表
 */
public class AnchorListFragment extends Fragment {
	private String tag = "MBAnchorList";
	private View rootView;
	private View loadingLayout;
	private SignedHttpClient httpClient;
	private ListView listView;
	private int page = 0;
	private AnchorListAdapter adapter;
	private PtrClassicFrameLayout ptrFrameLayout;
	private List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();
	private int pageSize = 15;// 每页显示15条数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root view and HTTP client are kept across view re-creation, so only the first call
		// inflates the layout and starts the first load with the loading layout shown.
		if(rootView==null){
			rootView = inflateView(inflater);
			httpClient = new SignedHttpClient();
			loadAnchors(true);
		}
		// A cached root may still be attached to its previous container, and Android will not add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected View inflateView(LayoutInflater inflater) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mb_fragment_anchorlist, null);
			setupTitleBar();
			listView = (ListView) rootView.findViewById(R.id.listview);
			loadingLayout= rootView.findViewById(R.id.loading_layout);
			ptrFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			// Load-more requests the current page value, while pull-to-refresh resets page to 0 so
			// that handleSuccess replaces the list instead of appending; neither shows the
			// full-screen loading layout.
			ptrFrameLayout.setLoadMoreEnable(true);
			ptrFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					loadAnchors(false);
				}
			});
			ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					page = 0;
					loadAnchors(false);
				}
			});
			setupItemClick();
		}
		return rootView;
	}
	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked against the list size and the activity must still be
				// valid before the shared AnchorInfo entry is changed and passed to openRoom.
				if (anchors.size() > position && LiveState.isActivityValid(getActivity())) {
					AnchorInfo anchor =  anchors.get(position);
					anchor.setRoomType(6);
					openRoom(anchor);
				}
			} 
		});
	
	}
	private void setupTitleBar() {
		TextView v = (TextView) rootView.findViewById(R.id.title);
		v.setText(R.string.title_mblive_archorlist);
		ImageView img = (ImageView) rootView.findViewById(R.id.left_btn);
		// The left button is hidden and made non-clickable, and the play-live button is shown and
		// its click is bound through CommonUtils.
		img.setClickable(false);
		img.setVisibility(View.GONE);
		ImageView bt_play_public_live = (ImageView) rootView.findViewById(R.id.bt_play_live);
		bt_play_public_live.setVisibility(View.VISIBLE);
		CommonUtils.bindPlayLiveButton(bt_play_public_live,getActivity());
		bt_play_public_live.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
	}
	
	public void openPhoneLive(){
		Intent intent = new Intent(getActivity(), MBPhoneLiveActivity.class);
		startActivity(intent);
		// Passing 0 as the exit animation leaves the current screen without an animation while the
		// phone-live screen opens with its own.
		getActivity().overridePendingTransition(R.anim.mb_phonelive_activity_open, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		//统计该界面
		StatsReporter.onPageStart(this.getTitle());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsReporter.onPageEnd(this.getTitle());
	}
	
	private void loadAnchors(final boolean showLoading) {
		// Returns early when the fragment is detached, because the callbacks below need the
		// activity for toasts and the adapter.
		if(getActivity()==null){
			return;
		}
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		String url = "http://api.liveshow.example/live/livelist/getLiveList";//手机直播列表地址
		httpClient.get(url, params, 
				new BaseJsonHttpResponseHandler(){
					@Override
					public void onFailure(int code, Header[] headers, Throwable throwable,
										  String s, Object o) {
						handleFailure(code, headers, throwable, s, (MBLiveListResultInfo)o);
					}
					@Override
					public void onSuccess(int code, Header[] headers, String s, Object o) {
						handleSuccess(code, headers, s, (MBLiveListResultInfo)o);
					}
					// Parsing is delegated to parseResult, so onSuccess and onFailure receive
					// either a MBLiveListResultInfo or null, which is why the casts below hold.
					@Override
					protected Object parseResponse(String s, boolean isFailure) throws Throwable {
						return parseResult(s, isFailure);
					}
					@Override
					public void onStart() {
						super.onStart();
						if(showLoading){
							loadingLayout.setVisibility(View.VISIBLE);
						}else{
							loadingLayout.setVisibility(View.GONE);
						}
					}
					public void handleSuccess(int statusCode,
							Header[] headers, String responseString, MBLiveListResultInfo result) {
						loadingLayout.setVisibility(View.GONE);
						// 是否还能继续加载更多
						boolean hasMore = false;
						// A null result, whether from a parse failure or no body, or a non-200
						// code leaves hasMore true so the user can try load-more again; only a
						// non-null result shows the server code and message.
						if(result == null || result.getCode() != 200){
							if(result != null){
								ToastUtil.show(getActivity(), "服务器异常" + "   code = " + result.getCode()+"  "+result.getMessage());
							}
							hasMore = true;
						}else{
							if(result.getData()!=null && result.getData().size()>0){
								// A full page means more may follow; with pageSize 15, a reply of
								// 15 items keeps load-more enabled, and a reply of 7 turns it off.
								if(result.getData().size()==pageSize){
									hasMore = true;
								}
								if(getActivity()==null){
									// 界面已脱离时不再更新列表
								}else if(page==0){
									page=1;
									anchors.clear();
									anchors.addAll(result.getData());
									adapter = new AnchorListAdapter(getActivity(), anchors);
									listView.setAdapter(adapter);
								}else{
									// Appending needs an existing adapter; without one the data is
									// dropped and page is not advanced, so the same page is
									// requested again.
									if(adapter!=null){
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(adapter!=null){
													anchors.addAll(result.getData());
													adapter.notifyDataSetChanged();
												}
											}
										});
										page++;
									}
								}
							}else{
								// An empty reply on page 0 clears the list and shows a toast. An
								// empty reply on a later page keeps the current items and only
								// disables load-more, since hasMore stays false.
								if(page==0){
									anchors.clear();
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
									ToastUtil.show(getActivity(), "暂无手机直播数据");
								}
							}
						}
						// Both refresh and load-more indicators are finished here whichever branch
						// ran, with load-more enabled or not according to hasMore.
						if(ptrFrameLayout!=null){
							ptrFrameLayout.refreshComplete();
							ptrFrameLayout.loadMoreComplete(hasMore);
						}
					}
					public void handleFailure(int statusCode,
							Header[] headers, Throwable throwable, String content,MBLiveListResultInfo result) {
						// A network failure stops the indicators and keeps load-more enabled so
						// the same page can be retried.
						if(ptrFrameLayout!=null){
							ptrFrameLayout.refreshComplete();
							ptrFrameLayout.loadMoreComplete(true);
						}
						loadingLayout.setVisibility(View.GONE);
					}
					protected MBLiveListResultInfo parseResult(String rawJsonData, boolean
							isFailure) throws Throwable {
						MBLiveListResultInfo info = null;
						Gson gson = new GsonBuilder().create();
						try {
							info = gson.fromJson(rawJsonData,MBLiveListResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常，请重试");
						}
						return info;
					}
				});
	}
	public void openRoom(AnchorInfo anchor) {
		Intent openRoomIntent = new Intent(getActivity(), MBLiveRoomActivity.class);
		// The room activity receives the fragment class to host under "CLASSFRAMENT" and the
		// anchor inside a nested bundle stored under "bundle" with key "mb_anchor".
		openRoomIntent.putExtra("CLASSFRAMENT", MbLiveRoomFragment2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mb_anchor",anchor);
		openRoomIntent.putExtra("bundle",bundle);
		startActivity(openRoomIntent);
	}
	
	
	/**
	 * Used as the page name for the statistics calls in onResume and onPause.
	 */
	public String getTitle() {
		return "手机直播列表";
	}
}
