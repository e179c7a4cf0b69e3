/*
 * Shows a paged, pull-to-refreshable list of rooms and, when a room is picked, asks the server
 * whether it needs a password before entering it. loadRooms fetches a page into the shared rooms
 * list while parsing the body, and the page field records which page comes next. A refresh resets
 * page to 0 and empties the list inside parseBaseResult, before onSuccess sees the result. Room
 * picks arrive as Handler messages whose what is 1000 and whose obj is an AnchorInfo.
 * checkRoomPassword then either opens EnterRoomInputPwdActivity or enters the room directly, and
 * loadingDialog is handed to the adapter and dismissed when that check finishes.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.adapter.DeluxeRoomGridAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomGetPwdResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.JsonArrayUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 豪华房列表
 */
public class DeluxeRoomListFragment extends BaseFragment {
	
	private View rootView;
	private TextView titleView;
	
	/**
	 * Filled during response parsing: cleared on refresh and appended to otherwise; each new
	 * adapter is built over this list.
	 */
	private List<AnchorInfo> rooms = new ArrayList<AnchorInfo>();
	private DeluxeRoomGridAdapter adapter;
	private ListView listView;
	private PtrClassicFrameLayout refreshLayout;
	
	/**
	 * Index of the next page to request; onSuccess advances it after each accepted response, and a
	 * refresh resets it to 0.
	 */
	private int page = 0;
	
	/******** 线程池参数 *********/
	private  final static int CORE_POOL_SIZE = 2;
    private final static long KEEP_ALIVE_SECONDS = 30L;
    private final static int MAX_POOL_SIZE = 20;
	
    /**
     * Created only when an activity is attached; it is passed to the adapter and dismissed in
     * checkRoomPassword's callbacks.
     */
    protected Dialog loadingDialog;

	private View loadingLayout;//正在加载的View
    
	/**
	 * Messages with what 1000 carry the picked AnchorInfo in obj and start the password check; any
	 * other code is ignored.
	 */
	private Handler messageHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case  1000:
				//格子进入房间
				AnchorInfo anchorInfo = (AnchorInfo) msg.obj;
				checkRoomPassword(anchorInfo);
				break;

			default:
				break;
			}
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden while this screen is shown.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, listeners and the first load are set up once; later calls return the cached
		// rootView.
		if(rootView == null){
			// rootView is produced by BaseFragment's onCreateView, and the lookups below expect
			// its ids.
			rootView = super.onCreateView(inflater, container, savedInstanceState);

			refreshLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.ptrpFrameLayout);
			listView = (ListView)rootView.findViewById(R.id.listview);
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			
			if(getActivity() != null){
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取房间信息……",false);
			}
			
			titleView = (TextView)rootView.findViewById(R.id.title);
			titleView.setText("豪华房");
			rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
			View leftBtn = rootView.findViewById(R.id.left_btn);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(getActivity() != null){
						getActivity().finish();
					}
				}
			});
			
			View headerView = inflater.inflate(R.layout.title_bottom_splite_view_layout, null);
			listView.addHeaderView(headerView);
			
			refreshLayout.setLoadMoreEnable(true);
			
			// First load: page 0 without refresh, so rooms is appended to rather than cleared, and
			// the loading view is shown.
			loadRooms(false, 0);
			
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					// Uses the page value left by the last accepted response.
					loadRooms(false,  page);
				}
			});
			
			
			refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// refresh=true makes the parser clear rooms and reset page, so onSuccess
					// builds a fresh adapter.
					loadRooms(true,  0);
				}
			});
			
		}
		
		return rootView;
	}
	
	
	private void loadRooms(final boolean refresh, final int p) {
		// Each call builds its own client, so concurrent requests share only rooms and page.
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
  		RequestParams params = new RequestParams();
  		// Only page changes between calls; the other query values are fixed.
  		params.put("tag", "tag");
	    params.put("index", "99");
	    params.put("sorttype", 1);
  		params.put("page", p);
  		params.put("os",  0);
		httpClient.get("http://www.showhall.example/ajax/index/getroomsbytag", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				// The full loading view appears only for a first non-refresh load; a refresh hides
				// it and a load-more leaves it unchanged.
				if(p == 0 && !refresh){
					loadingLayout.setVisibility(View.VISIBLE);
				}
				
				if(refresh){
					loadingLayout.setVisibility(View.GONE);
				}
				
				
			}
			
			@Override
			protected BaseResultInfo parseResponse(String arg0, boolean arg1)
					throws Throwable {
				BaseResultInfo baseResultInfo = parseBaseResult(arg0, arg1);
				return baseResultInfo;
			}
			
			protected BaseResultInfo parseBaseResult(String arg0, boolean arg1){
				LogUtil.log("DeluxeRoomListFragment", "rawJsonData" + arg0);
				BaseResultInfo baseResultInfo = null;
				try {
					JSONObject obj = new JSONObject(arg0);
					int code = obj.optInt("code");
					// Any code other than 200 returns null, so onSuccess only ends the indicators
					// and hides the loading view.
					if(200!=code){
						return baseResultInfo;
					}
					JSONArray liveRooms = obj.getJSONArray("data");
					// The list is changed here, before onSuccess runs; on refresh, page is set to
					// 0 so that onSuccess takes its new-adapter branch.
					if(refresh){
						page = 0;
						rooms.clear();
						JsonArrayUtil.appendAnchorList(rooms, liveRooms);
					}else{
						JsonArrayUtil.appendAnchorList(rooms, liveRooms);
					}
					
					// An empty BaseResultInfo only marks a body that parsed; its fields are not
					// read.
					baseResultInfo = new BaseResultInfo();
				} catch (Exception e) {
					//请求服务器组合成BaseResultInfo出错
				}
				
				return baseResultInfo;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,BaseResultInfo resultInfo) {
				if(refreshLayout!=null){
					refreshLayout.refreshComplete();
					// Load-more is always left enabled, whatever the number of rooms returned.
					refreshLayout.loadMoreComplete(true);
				}
				
				loadingLayout.setVisibility(View.GONE);
				
				// A null result from a bad code or a parse error leaves the adapter and page
				// unchanged.
				if(resultInfo!=null){
					// page 0 means a first load or a refresh, so a new adapter is set over rooms;
					// later pages only notify the existing one.
					if(page == 0){
						adapter = new DeluxeRoomGridAdapter(getActivity(), rooms,loadingDialog,messageHandler);
						listView.setAdapter(adapter);
					}else if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
					// Example: the first load sets page to 1, a load-more then requests page 1 and
					// sets it to 2, and a refresh resets it to 0 and then to 1.
					page++;
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,String arg3, BaseResultInfo arg4) {
				if(refreshLayout!=null){
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				
				arg2.printStackTrace();
				
				loadingLayout.setVisibility(View.GONE);
				
				CommonUtils.showToast("网络连接超时，请重试");
			}
    	});
		}

	@Override
	protected View createView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.deluxeroomlist_layout, null,false);
	}
	
	
	private void checkRoomPassword(final AnchorInfo roomInfo){
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		// Sends the room id and device code, and adds the user token only when a user is logged
		// in.
		params.put("rid", roomInfo.getRid());
		params.put("mac", NineShowApplication.IMEIcode);
		if(NineShowApplication.mUserBase != null){
			params.put("token", NineShowApplication.mUserBase.getToken());
		}
		
		httpClient.get("http://api.showhall.example/room/checkUserInitRoomPassword", params, new BaseJsonHttpResponseHandler<DeluxeRoomGetPwdResult>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			protected DeluxeRoomGetPwdResult parseResponse(String arg0, boolean arg1)
					throws Throwable {
				DeluxeRoomGetPwdResult enterRoomResultInfo = parseResult(arg0, arg1);
				return enterRoomResultInfo;
			}
			
			protected DeluxeRoomGetPwdResult parseResult(String arg0, boolean arg1){
				
				Gson gson = new GsonBuilder().create();
				DeluxeRoomGetPwdResult enterRoomResultInfo = null;
				try {
					enterRoomResultInfo = gson.fromJson(arg0, DeluxeRoomGetPwdResult.class);
					
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return enterRoomResultInfo;
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,DeluxeRoomGetPwdResult resultInfo) {
				// The dialog is dismissed only while the activity is still alive and not
				// finishing.
				if(DeluxeRoomListFragment.this.getActivity()!=null && !DeluxeRoomListFragment.this.getActivity().isFinishing())
				{
					if(loadingDialog!=null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				}
				
				// A null result from a malformed body does nothing beyond closing the dialog.
				if(resultInfo!=null){
					if(getActivity()!=null){
						// A password value of "1" opens the password screen with the room id, the
						// play state as text, the nickname and roomType 1; any other value,
						// including missing data, enters the room directly with type 1.
						if(resultInfo.getData() != null && "1".equals(resultInfo.getData().getPassword()))
						{
							Intent it = new Intent(getActivity(),EnterRoomInputPwdActivity.class);
						    Bundle bundle = new Bundle();
						    bundle.putString("roomId", roomInfo.getRid());
						    bundle.putString("isPlay", roomInfo.getIsplay()+"");
						    bundle.putString("nickname", roomInfo.getNickname());
						    bundle.putInt("roomType", 1);
						    it.putExtra("bundle", bundle);
							if(getActivity() != null){
								getActivity().startActivity(it);
							}
						}else{
							if(getActivity() != null)
								CommonUtils.enterLiveRoom(getActivity(), 1, roomInfo.getRid(), roomInfo.getIsplay(), roomInfo.getNickname()); 
						}
						
					}
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,String arg3, DeluxeRoomGetPwdResult arg4) {
				// On failure the dialog is closed whether or not the activity is finishing, and a
				// toast reports the error.
				if(DeluxeRoomListFragment.this.loadingDialog!=null && DeluxeRoomListFragment.this.loadingDialog.isShowing())
				{
					DeluxeRoomListFragment.this.loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}
    	});
	}
	
	@Override
	public String getPageName() {
		return "豪华间列表";
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the stats page record under the name returned by getPageName.
		StatsReporter.onPageEnd(getPageName());
	}
}
