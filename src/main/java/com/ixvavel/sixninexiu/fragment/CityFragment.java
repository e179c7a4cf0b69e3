/*
 * Shows a pull-to-refresh, paged list of anchors for the chosen city, under a header row that
 * names the city and opens CityChooseFragment inside SubPageActivity when tapped. loadCityData
 * fetches the first page as page 0 and replaces the contents of the shared anchors list.
 * loadMoreCity appends the page held in the page field and advances that field only when the page
 * had items. Both requests go through one SignedHttpClient backed by a private thread pool built
 * in onCreate, so onCreate must run before onCreateView starts the first load. onResume reloads
 * when NineShowApplication.isChangeCity is set, taking the city id from
 * NineShowApplication.province.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter2;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorPositionInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 同城的fragment
 */
@SuppressLint("ValidFragment")
public class CityFragment extends ReceiverFragment{

	/**
	 * Inflated once and kept across view recreations: onCreateView hands back this same view, and
	 * onDestroyView detaches it from its parent so it can be attached again.
	 */
	private View rootView;	
	/**
	 * Header text that shows the city name; it is assigned in bindGroupHeader and stays null until
	 * the header is bound, which is why onResume checks it.
	 */
	private TextView cityEnterView;	
	
	private ListView listView;
	
	private PtrClassicFrameLayout refreshLayout;
	private AnchorListAdapter2 adapter;
	
	private SignedHttpClient httpClient;
	
	/**
	 * Next page index for loadMoreCity; loadCityData resets it to 1 after a non-empty first page,
	 * and each non-empty load-more adds one.
	 */
	private int page=1;

	/**
	 * Province code sent as the id parameter; it is first read from the "province" argument and
	 * replaced in onResume after a city change.
	 */
	private int cityId=0;
	private String cityName;
	/**
	 * Data behind the adapter: loadCityData clears and refills it, and loadMoreCity appends to it
	 * on the UI thread.
	 */
	private List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();
	
	/******** 线程池参数 *********/
	private  final static int CORE_POOL_SIZE = 2;
	
    private final static long KEEP_ALIVE_SECONDS = 30L;
    
    private final static int MAX_POOL_SIZE = 20;
    
    /**
     * Size of a full page; a response with exactly this many items is taken to mean more pages may
     * follow.
     */
    private int pageSize=20;
    
    private View loadingLayout;//正在加载提示框
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient = new SignedHttpClient();
		// With a bounded queue of 50, threads above CORE_POOL_SIZE start only once the queue is
		// full, and ThreadPoolExecutor's default handler rejects a task when all 20 threads are
		// busy and 50 tasks are waiting.
		BlockingQueue<Runnable> workingQueue = new ArrayBlockingQueue<Runnable>(50);
		ThreadPoolExecutor exec = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workingQueue);
		// Lets even the two core threads exit after 30 idle seconds, so an idle fragment keeps no
		// pool threads alive.
		exec.allowCoreThreadTimeOut(true);
		httpClient.setThreadPool(exec);
		httpClient.setTimeout(8000);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, listeners and the first load are set up only on the first call; later calls
		// return the cached rootView.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.ns_livehall_typepage_list, container,false);
			refreshLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.ptrpFrameLayout);
			loadingLayout=(View) rootView.findViewById(R.id.loading_layout);
			listView = (ListView)rootView.findViewById(R.id.listview);
			
			refreshLayout.setLoadMoreEnable(true);
			
			//同城列表头控件
	        View cityGroupHeader = getActivity().getLayoutInflater().inflate(R.layout.ns_livehall_mainpage_list_groupitem, null);
	        bindGroupHeader(cityGroupHeader);
	        listView.addHeaderView(cityGroupHeader);
			// Must be read before loadCityData below, which sends cityId as the request id.
			cityId = getArguments().getInt("province");
			loadCityData(false);
			
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				
				@Override
				public void loadMore() {
					// Passes the current page; loadMoreCity advances it only after a non-empty
					// response.
					loadMoreCity(page);
				}
			});
				
			refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
				
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// true keeps the full-screen loading view hidden, because the pull header
					// already shows progress.
					loadCityData(true);
				}
			});
			
		}
		return rootView;
	}
	
	
	
	// 城市变更后重新加载
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared below whether or not it was set, so each city change causes one
		// reload here.
		if (NineShowApplication.isChangeCity) {
			cityId = CommonUtils.getProvinceCode(NineShowApplication.province);
			if(cityEnterView!=null){
				cityEnterView.setText(NineShowApplication.province);
			}
			
			loadCityData(false);
		}
		NineShowApplication.isChangeCity = false;
	}



	@SuppressLint("NewApi") 
	 private void bindGroupHeader(View convertView) {
		 RelativeLayout cityGroupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
		 TextView groupTitleView = (TextView) convertView.findViewById(R.id.group_title);
         cityEnterView = (TextView) convertView.findViewById(R.id.group_enter);
         // Tapping the header opens the city chooser; onResume reads isChangeCity and province
         // when this fragment is shown again.
         cityGroupLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(CityFragment.this.getActivity()!=null){
					Intent it = new Intent(CityFragment.this.getActivity(),SubPageActivity.class);
					it.putExtra("CLASSFRAMENT",CityChooseFragment.class);
					CityFragment.this.startActivity(it);
				}
			}
		});
         groupTitleView.setText("城市");
        // With no province stored yet, the header shows a fixed default name.
        if(NineShowApplication.province==null){
        	 cityEnterView.setText("北京");
        }else{
        	cityEnterView.setText(NineShowApplication.province);
        }
         
	 }
      
      
      /**
       * 加载同城第一页数据
       * @param refresh 是否为下拉刷新
       */
      private void loadCityData(final boolean refresh) {
  		LogUtil.log("CityFragment", "城市id" + cityId);
  		httpClient.setURLEncodingEnabled(false);
  		RequestParams params = new RequestParams();
		params.put("id", cityId);
		// The first page is always requested as page 0, so load-more starts from page 1.
		params.put("page", 0);
		
		httpClient.get("http://api.showhall.example/channel/main/city", params, new BaseJsonHttpResponseHandler<AnchorPositionInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.log("CityFragment", "onStart");
				// A pull refresh hides the loading view; a first load shows it until onSuccess or
				// onFailure hides it.
				if (refresh) {
					loadingLayout.setVisibility(View.GONE);
				}else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected AnchorPositionInfo parseResponse(String arg0, boolean arg1)
					throws Throwable {
				AnchorPositionInfo positionInfo = parseAnchorPositionInfo(arg0, arg1);
				return positionInfo;
			}
			
			protected AnchorPositionInfo parseAnchorPositionInfo(String arg0, boolean arg1){
				Gson gson = new GsonBuilder().create();
				AnchorPositionInfo anchorPositionInfo = null;
				try {
					// A JsonSyntaxException is caught and yields null, which onSuccess handles
					// differently from a valid but empty list.
					anchorPositionInfo = gson.fromJson(arg0, AnchorPositionInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return anchorPositionInfo;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, AnchorPositionInfo positionInfo) {
				boolean hasMoreData = false;
				// Old results are dropped before the new first page is added, so a refresh
				// replaces the list rather than extending it.
				if(anchors!=null && anchors.size()>0){
					anchors.clear();
				}
				
				// The adapter is created once over the anchors list and reused, and creation is
				// skipped while the fragment has no activity.
				if(adapter == null && getActivity() != null){
					//同城数据适配器
					adapter = new AnchorListAdapter2(getActivity(), anchors,false);
				}
				
	    		// Non-empty data fills the list; otherwise the list stays empty, and hasMoreData
	    		// is true only when the result itself is null from a failed parse, and false for a
	    		// valid empty list.
	    		if (positionInfo != null && positionInfo.getData() != null
	    				&&  positionInfo.getData().size()>0) {
	    			// Resets paging so that the next load-more requests page 1.
	    			page = 1;
	    			// Example: 20 items gives true and keeps load-more available, while 13 items
	    			// gives false.
	    			hasMoreData = (positionInfo.getData().size()==pageSize);
	    			anchors.addAll(positionInfo.getData());
	    			 //同城数据适配器
	    			listView.setAdapter(adapter);
				}	
	    		else {
					//如果没获取到数据
	    			hasMoreData = (positionInfo==null);
	    			anchors.addAll(new ArrayList<AnchorInfo>());
	    			listView.setAdapter(adapter);
				}
	    		//判断是否是刷新
				if (!refresh) {
					// Only a first load turned the loading view on in onStart, so only a first
					// load turns it off here.
					loadingLayout.setVisibility(View.GONE);
				}
				
				if (refreshLayout!=null) {
					// Ends the pull indicator and passes hasMoreData to loadMoreComplete; both
					// calls are made for first loads as well.
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(hasMoreData);
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,String arg3, AnchorPositionInfo arg4) {
				arg2.printStackTrace();
				// A failed refresh ends the pull indicator and keeps load-more enabled; a failed
				// first load only hides the loading view.
				if (refresh) {
					if (refreshLayout!=null) {
						refreshLayout.refreshComplete();
						refreshLayout.loadMoreComplete(true);
					}
				}else {
					loadingLayout.setVisibility(View.GONE);
				}
				
				ToastUtil.show(getActivity(), "网络连接超时,请重试");
			}
    	});
      }
	
	
	/**
	 * 同城加载跟多数据
	 * @param p
	 */
	private void loadMoreCity(int p) {
		httpClient.setURLEncodingEnabled(false);
  		RequestParams params = new RequestParams();
		params.put("id", cityId);
		// p is the page field; page 0 comes from loadCityData, so these requests start at 1.
		params.put("page", p);
		
		httpClient.get("http://api.showhall.example/channel/main/city", params, new BaseJsonHttpResponseHandler<AnchorPositionInfo>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			protected AnchorPositionInfo parseResponse(String arg0, boolean arg1)
					throws Throwable {
				AnchorPositionInfo positionInfo = parseAnchorPositionInfo(arg0, arg1);
				return positionInfo;
			}
			
			protected AnchorPositionInfo parseAnchorPositionInfo(String arg0, boolean arg1){
				Gson gson = new GsonBuilder().create();
				AnchorPositionInfo anchorPositionInfo = null;
				try {
					anchorPositionInfo = gson.fromJson(arg0, AnchorPositionInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析异常，请重试");
				}
				return anchorPositionInfo;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, final AnchorPositionInfo positionInfo) {
				boolean hasMoreData = false;
				if (positionInfo != null && positionInfo.getData() != null
	    				&&  positionInfo.getData().size()>0 && getActivity() != null) {
					// Uses the same full-page test as the first load: 20 items means more may
					// follow.
					hasMoreData = (positionInfo.getData().size()==pageSize);
					
					// The append and notifyDataSetChanged are posted to the UI thread, and nothing
					// is added while adapter is still null.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
			    			if (adapter != null) {
			        			anchors.addAll(positionInfo.getData());
								adapter.notifyDataSetChanged();
							}
						}
					});
	    			
	    			// Advances at once instead of inside the posted Runnable. Example: with page
	    			// 1, a reply of 20 items is posted for appending, page becomes 2 and load-more
	    			// stays enabled.
	    			page++;
				}	
				else {
					// A null, unparseable result keeps load-more enabled; an empty page turns it
					// off and leaves page unchanged.
					hasMoreData = (positionInfo == null);
				}
	    		
				if (refreshLayout!=null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(hasMoreData);
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,String arg3, AnchorPositionInfo arg4) {
				// A failure leaves page unchanged, so the next load-more asks for the same page
				// again.
				if (refreshLayout!=null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				arg2.printStackTrace();
				ToastUtil.show(getActivity(), "网络连接超时,请重试");
			}
    	});
	}
	
	@Override
	public String getPageName() {
		return "首页同城";
	}
	
	@Override
	public void setUserVisibleHint(boolean hidden) {
		super.setUserVisibleHint(hidden);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	// 将根视图从父布局中移除，以便再次添加
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parentView = (ViewGroup)rootView.getParent();
		if(parentView!=null){
			parentView.removeView(rootView);
		}
	}

}
