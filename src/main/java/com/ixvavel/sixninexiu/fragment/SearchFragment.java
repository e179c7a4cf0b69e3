/*
 * Searches anchors by keyword with paged results and shows up to six recommended anchors when
 * there is nothing to list. initViews wires the views and starts loadRecommend; doSearch resets
 * paging and calls searchAnchors, which passes the parsed SearchResultInfo to showSearchResult.
 * showSearchResult replaces or appends the adapter list, hides the load-more footer once the
 * server's total is reached, and advances pageIndex. The scroll listener asks for the next page
 * when the list settles with its last row shown. Recommendations fill six fixed item views through
 * bindAnchorItem, which also opens a live room or a profile on tap.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.SearchInfo;
import com.ixvavel.sixninexiu.bean.SearchRecommendResult;
import com.ixvavel.sixninexiu.bean.SearchResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LiveState;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;

public class SearchFragment extends Fragment implements View.OnClickListener{
	private ListView searchList;
	private TextView emptyHintTv;
	private EditText searchInput;
	private ImageView searchIcon;
	private Dialog progressDialog;
	private AnchorListAdapter adapter;;
	public DisplayImageOptions imageOptions;
	public ImageLoader imageLoader = null;
	private SignedHttpClient httpClient = new SignedHttpClient();
	/**
	 * True while the last row, the footer included, is on screen. onScroll sets it, and it is read
	 * when scrolling stops.
	 */
	private boolean loading = false;
	/**
	 * Keyword of the current search, reused for every page request.
	 */
	private String keyword;
	private RelativeLayout loadMoreView;
	private LinearLayout searchHint;
	private View recommendView;
	/**
	 * Six fixed recommendation slots; entries beyond the sixth are never shown.
	 */
	private View itemOne;
	private View itemTwo;
	private View itemThree;
	private View itemFour;
	private View itemFive;
	private View itemSix;
	private TextView hintView;
	private View cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("SearchFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("SearchFragment", "onCreateView");
		// A new view is inflated on every call, so initViews and the recommendation request run
		// each time.
		View view = inflater.inflate(R.layout.ns_search_layout, null);
		initViews(view);
		return view;
	}
	
	private void initViews(View root){
		searchHint = (LinearLayout) root.findViewById(R.id.search_hint);
		searchList = (ListView) root.findViewById(R.id.search_list);
		// Image loading pauses during flings only (pauseOnScroll false, pauseOnFling true), and
		// scroll events are forwarded to scrollListener for paging.
		searchList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false,scrollListener));
		searchInput = (EditText) root.findViewById(R.id.search_input);
		searchIcon = (ImageView) root.findViewById(R.id.search_icon_iv);
		searchIcon.setOnClickListener(this);
		itemOne = root.findViewById(R.id.item_one);
		itemTwo = root.findViewById(R.id.item_two);
		itemThree = root.findViewById(R.id.item_three);
		itemFour = root.findViewById(R.id.item_four);
		itemFive = root.findViewById(R.id.item_five);
		itemSix = root.findViewById(R.id.item_six);
		cancelButton = root.findViewById(R.id.cacle_btn);
		cancelButton.setOnClickListener(this);
		searchInput.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press searches once;
				// returning true consumes the event.
				if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 66) && event.getAction()==KeyEvent.ACTION_DOWN) {
					InputMethodManager imeManager =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imeManager.isActive()){
						imeManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					searchIcon.requestFocus();
					doSearch();
					return true;
				}
				return false;
			}
		});
		
		loadMoreView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_more, null);
		// Footer stays hidden until showSearchResult finds that more pages may exist.
		loadMoreView.setVisibility(View.GONE);
		searchList.addFooterView(loadMoreView);
		recommendView = root.findViewById(R.id.recommend);
		recommendView.setVisibility(View.VISIBLE);
		imageLoader = NineShowApplication.getImageLoaderConfig();
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888. The same placeholder is
		// shown while loading, for an empty URL and on failure.
		imageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.anthor_moren).
		showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren)
		.showImageOnLoading(R.drawable.anthor_moren)
		.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		loadRecommend();
	}
	
	
	
	private void showSearchResult(SearchResultInfo result) {
		// Closes the dialog opened by doSearch whether the request succeeded or not.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Clears the at-bottom flag so the footer does not trigger again until the user scrolls
		// once more.
		loading = false;
		if (result != null && result.getData() != null) {
			SearchInfo searchResult = result.getData();
			List<AnchorInfo> anchors = searchResult.getList();
			// The footer is shown by default and hidden below once the loaded rows reach the
			// server's count.
			loadMoreView.setVisibility(View.VISIBLE);
			if (adapter == null) {	
				if(anchors != null){
					// First adapter: with a count of 25, a page of 10 anchors keeps the footer,
					// while 25 anchors hides it.
					if(anchors.size() >= searchResult.getCount()){
						loadMoreView.setVisibility(View.GONE);
					}
				}
				adapter = new AnchorListAdapter(anchors,getActivity());
				searchList.setAdapter(adapter);
			} else {
				// Rows already held plus the new page are compared with the total. For example, 20
				// shown plus 5 new against a count of 25 hides the footer. On a fresh search
				// doSearch has emptied the adapter, so only the new page counts.
				int size = anchors == null ? 0 : anchors.size();
				int anthorsSize = adapter.getList()==null ? 0 :adapter.getList().size();
				if((size + anthorsSize) >= searchResult.getCount()){
					loadMoreView.setVisibility(View.GONE);
				}
				// Page 0 replaces the rows; later pages are appended.
				if(pageIndex == 0){
					adapter.setList(anchors);
				}else{
					adapter.addList(anchors);
				}
				adapter.notifyDataSetChanged();
			}
			// An empty first page swaps the list for the hint and the recommendation panel,
			// refilled from this result's recommend list.
			if (pageIndex == 0 && (anchors == null || anchors.size() == 0)) {
				ToastUtil.show(getActivity(), "您搜索的主播不存在~");
				recommendView.setVisibility(View.VISIBLE);
				searchList.setVisibility(View.GONE);
				searchHint.setVisibility(View.VISIBLE);
				List<AnchorInfo> recommend = searchResult.getRecommend();
				for (int i = 0; i < recommend.size(); i++) {
					AnchorInfo recommendAnchor = recommend.get(i);
					switch (i) {
					case 0:
						bindAnchorItem(itemOne, recommendAnchor);
						break;
					case 1:
						bindAnchorItem(itemTwo, recommendAnchor);
						break;

					case 2:
						bindAnchorItem(itemThree, recommendAnchor);
						break;

					case 3:
						bindAnchorItem(itemFour, recommendAnchor);
						break;

					case 4:
						bindAnchorItem(itemFive, recommendAnchor);
						break;

					case 5:
						bindAnchorItem(itemSix, recommendAnchor);
						break;
					default:
						break;
					}
				}
			} else {
				recommendView.setVisibility(View.GONE);
				searchList.setVisibility(View.VISIBLE);
				searchHint.setVisibility(View.GONE);
				// Reached for any non-empty page and for every page after the first, so the next
				// request fetches the following page.
				pageIndex += 1;
			}
		} else {
			// A null result comes from a failure or a parse error. Only a first-page failure
			// switches back to recommendations; a failed later page keeps the list and pageIndex.
			if(pageIndex == 0){
				recommendView.setVisibility(View.VISIBLE);
				searchList.setVisibility(View.GONE);
				searchHint.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when scrolling stops with the last row visible, no task is
			// active in the client's pool and the footer shows that more rows exist.
			if (loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int activeCount = ((ThreadPoolExecutor) httpClient.getThreadPool()).getActiveCount();
				if (activeCount < 1 && loadMoreView.getVisibility() == View.VISIBLE) {
					searchAnchors();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer, so this holds once the footer row is on screen.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
				loading = true;
			}else{
				loading = false;
			}
		}
	};
	
	/**
	 * Zero-based page to request next; doSearch resets it and showSearchResult increments it.
	 */
	private int pageIndex = 0;
	/**
	 * 网络请求搜索结果
	 */
	private void  searchAnchors(){
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", pageIndex);
		params.put("key", keyword);
		LogUtil.log("getSearch","page"+pageIndex+"::key"+keyword);
		// The token is sent only when a user is logged in.
		if(NineShowApplication.mUserBase!=null){
			params.put("token", NineShowApplication.mUserBase.getToken() );
		}
		httpClient.get("http://api.liveshow.example/channel/search",params,new BaseJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,Object response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, (SearchResultInfo) response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, Object response) {
				handleSuccess(statusCode, headers, rawJsonResponse, (SearchResultInfo) response);
			}
			
			@Override
			protected Object parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				// Gson maps the body to SearchResultInfo; malformed JSON yields null plus a toast
				// instead of an exception.
				return parseSearchResult(rawJsonData, isFailure);
			}
			protected SearchResultInfo parseSearchResult(String rawJsonData,boolean isFailure) throws Throwable {
				SearchResultInfo searchResult = null;
				Gson gson = new GsonBuilder().create();
				try {
					searchResult = gson.fromJson(rawJsonData,SearchResultInfo.class);
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
					if(getActivity() != null)
						ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return searchResult;
			}
			public void handleSuccess(int statusCode, Header[] headers,String rawJsonResponse, SearchResultInfo response) {
				showSearchResult(response);
			}
			public void handleFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,SearchResultInfo errorResponse) {
				// Passing null dismisses the dialog, clears the loading flag and, on page 0, shows
				// recommendations.
				showSearchResult(null);
				throwable.printStackTrace();
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}
		});
	}
	/**
	 * 加载推荐主播
	 * 
	 */
	private void loadRecommend(){
		if(getActivity()!=null){
			httpClient.setURLEncodingEnabled(false);
			// Sends no parameters; the response fills the six recommendation slots.
			httpClient.get("http://api.liveshow.example/channel/search/getRecommendRoom", null, new BaseJsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,Object response) {
					handleFailure(statusCode, headers, throwable, rawJsonData, (SearchRecommendResult) response);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, Object response) {
					handleSuccess(statusCode, headers, rawJsonResponse, (SearchRecommendResult) response);
				}
				
				@Override
				protected Object parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
					return parseRecommendResult(rawJsonData, isFailure);
				}
				protected SearchRecommendResult parseRecommendResult(String rawJsonData,
						boolean isFailure) {
					LogUtil.log("SearchFragment", "rawJsonData" + rawJsonData);
					SearchRecommendResult recommendResult = null;
					Gson gson = new GsonBuilder().create();
					try {
						recommendResult = gson.fromJson(rawJsonData,
								SearchRecommendResult.class);
					} catch (JsonSyntaxException ex) {
						ex.printStackTrace();
						ToastUtil.show(getActivity(), "数据解析异常，请重试");
					}
					return recommendResult;
				}
				public void handleSuccess(int statusCode, Header[] headers,String rawJsonResponse, SearchRecommendResult response) {
					showRecommend(response);
				}
				public void handleFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,SearchRecommendResult errorResponse) {
					throwable.printStackTrace();
					showRecommend(null);
					ToastUtil.show(getActivity(), "网络连接超时，请重试");
				}
				});
			}
	}
	
	/**
	 * Only code 200 fills slots, in order, from data; any other code or a null result hides the
	 * whole recommendation panel. Slots with no matching entry keep their previous state.
	 */
	private void showRecommend(SearchRecommendResult errorResponse) {
		if(errorResponse != null){
			if(errorResponse.getCode() == 200){
				List<AnchorInfo>  anchors=  errorResponse.getData();
				for(int i = 0; i < anchors.size(); i++){
					AnchorInfo anchorInfo = anchors.get(i);
					switch (i) {
					case 0:
						bindAnchorItem(itemOne, anchorInfo);
						break;
					case 1:
						bindAnchorItem(itemTwo, anchorInfo);
						break;

					case 2:
						bindAnchorItem(itemThree, anchorInfo);
						break;

					case 3:
						bindAnchorItem(itemFour, anchorInfo);
						break;

					case 4:
						bindAnchorItem(itemFive, anchorInfo);
						break;

					case 5:
						bindAnchorItem(itemSix, anchorInfo);
						break;


					default:
						break;
					}
				}
				
			}else{
				recommendView.setVisibility(View.GONE);
			}
		} else {
			recommendView.setVisibility(View.GONE);
		}
		
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatsReporter.onPageEnd("搜索");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatsReporter.onPageStart("搜索");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_icon_iv:
			if(getActivity()!=null){
				InputMethodManager imeManager =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imeManager.isActive()){
					imeManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				searchIcon.requestFocus();
				doSearch();
			}
			break;
		case R.id.cacle_btn:
		   if(getActivity()!=null)
			   getActivity().finish();
			break;

		default:
			break;
		}
	}
	private void doSearch(){
		// Every new search starts at page 0 with an emptied adapter, even when the keyword is then
		// rejected.
		pageIndex = 0;
		if(adapter != null) {
			adapter.setList(new ArrayList<AnchorInfo>());
			adapter.notifyDataSetChanged();
		}
		keyword = searchInput.getText().toString();
		// Keywords shorter than two characters are rejected without sending a request.
		if(keyword.length() < 2){
			ToastUtil.show(getActivity(), "亲，抱歉，搜索关键字需大于一个字哦");
		}else{
			// The loading dialog is created once and reused for later searches.
			if(progressDialog != null) {
				progressDialog.show();
			}else{
				if(getActivity()!=null){
					progressDialog = CommonUtils.createLoadingDialog(getActivity(), "正在搜索...",false);
					progressDialog.show();
				}
			}
			searchAnchors();
		}
	}
	public void bindAnchorItem(View view, final AnchorInfo anchor) {
		// Without an activity the slot cannot be filled, so it is hidden.
		if(getActivity()==null) {
			view.setVisibility(View.INVISIBLE);
			return ;
		}
		if (anchor == null) {
			view.setVisibility(View.INVISIBLE);
		} else {
				view.setVisibility(View.VISIBLE);
			ImageView anchorImage = (ImageView) view.findViewById(R.id.icon);
			TextView anchorNameView = (TextView) view.findViewById(R.id.anchor_name);
			TextView anchrCountView = (TextView) view.findViewById(R.id.anchor_count);
			TextView anchorTagView = (TextView) view.findViewById(R.id.recommend_anthor_Tag);
			anchrCountView.setText(anchor.getUsercount() + "在线");
			anchorNameView.setText(anchor.getNickname());
			imageLoader.displayImage(anchor.getPhonehallposter(), anchorImage, imageOptions, null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorImage.getLayoutParams();
			// Poster height is derived from the screen width by calcItemHeight.
			layoutParams.height = calcItemHeight();
			anchorImage.setLayoutParams(layoutParams);
			
			// Status 1 marks a live anchor: it is tagged here and opened as a live room on tap.
			if (anchor.getStatus() == 1) {
				anchorTagView.setVisibility(View.VISIBLE);
				anchorTagView.setText("直播");
				anchorTagView.setBackgroundColor(getActivity().getResources().getColor(R.color.anchor_lable_shape4));
			} else {
				anchorTagView.setVisibility(View.GONE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Ignores a tap that follows the previous one too quickly.
					 if(CommonUtils.isFastDoubleClick()) {
                         return;
                     }
					 if(LiveState.isActivityValid(getActivity())){
						if (anchor.getStatus() == 1) {
							CommonUtils.enterLiveRoom(getActivity(), anchor);
						}else{
							// Other anchors open PersonalHomePageFragment inside SubPageActivity,
							// identified by uid.
							Intent intent = new Intent(getActivity(), SubPageActivity.class);
							intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
							Bundle bundle = new Bundle();
							bundle.putString("uid", anchor.getUid());
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}
					 }
				}
			});
		}
	}
	/**
	 * Three eighths of the screen width after subtracting 15 dp. For example, on a 1080 px screen
	 * where 15 dp is 45 px: (1080 - 45) * 3 / 8 = 388 px, with integer division dropping the
	 * fraction.
	 */
	private int calcItemHeight() {
		return (getActivity().getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(getActivity(), 15.0F)) * 3 / 8;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(getActivity()!=null){
			// Result code 20 reruns the current input as a fresh search from page 0.
			if (resultCode == 20) {
				doSearch();
			}
		}
	}
}
