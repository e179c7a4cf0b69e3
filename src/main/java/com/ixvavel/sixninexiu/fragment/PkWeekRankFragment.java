/*
 * Shows one week's PK ranking, this week or last week depending on the "which" argument, in a
 * pull-to-refresh list. loadRankData fetches a reply that carries both weeks and parses it with
 * Gson into PKRank. The success handler then picks the list matching rankType and hands it to
 * RankAdapter. Each view creation builds a fresh adapter and starts a new request, and
 * pull-to-refresh repeats the same request. The empty view is shown while the first request is in
 * flight and whenever no rows can be shown.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.morgoo.helper.Log;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.PKRank;
import com.ixvavel.sixninexiu.bean.PKRank.PkRankInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * PK本周排行榜
 */
@SuppressLint("SimpleDateFormat")
public class PkWeekRankFragment extends ReceiverFragment {

	/**
	 * Possible values of rankType. Any other value leaves rankList null, so the empty view is
	 * shown.
	 */
	public static final int THIS_WEEK = 1;
	public static final int LAST_WEEK = 2;
	
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private View emptyView;
	private int rankType;
	/**
	 * One per page, so the this-week and last-week pages each keep their own rows.
	 */
	public RankAdapter rankAdapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "which" argument selects the week and defaults to THIS_WEEK. The request starts in
		// onActivityCreated, each time the views are made.
		rankType = getArguments().getInt("which", THIS_WEEK);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated fresh each time, so the views and the adapter start empty after re-creation.
		View view = inflater.inflate(R.layout.pk_this_week_ranking_list, container,false);
		initViews(view);
		 Log.e("PkWeekRank", "onCreateView");
		return view;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shown while the first request is pending. The reply handlers decide whether it stays.
		emptyView.setVisibility(View.VISIBLE);
		loadRankData();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initViews(View rootView) {
		emptyView = rootView.findViewById(R.id.tv_pk_record_list_empty);
		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadRankData();
			}
		});
		// The adapter is only attached to listView when the first reply arrives, whether it
		// succeeds or fails.
		rankAdapter = new RankAdapter();
	}
	
	public void loadRankData() {
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		// No parameters are sent. The same request serves both weeks, and rankType selects the
		// list afterward.
		RequestParams params = new RequestParams();
		String url = "http://api.liveshow.example/live/roompk/getPkRank";
		httpClient.get(url, params, new BaseJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return parseRank(rawJsonData, isFailure);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object response) {
				handleRankFailure(statusCode, headers, throwable, rawJsonData,
						(PKRank) response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				handleRankSuccess(statusCode, headers, rawJsonResponse,
						(PKRank) response);
			}
			
			protected PKRank parseRank(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					PKRank compareDatas = gson.fromJson(rawJsonData,
							PKRank.class);
					return compareDatas;
				} catch (JsonSyntaxException e) {
					// Malformed JSON becomes a null PKRank. The success handler then hides the
					// empty view and leaves the list untouched.
					e.printStackTrace();
					return null;
				}
			}
			
			public void handleRankSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, PKRank response){
				 if(refreshLayout != null){
		        	refreshLayout.refreshComplete();
				 }
				// Hidden first. The branches below show it again for a non-200 code or an empty
				// list.
				emptyView.setVisibility(View.GONE);
				if(response != null){
					
					if(response.getCode() == 200){
						
						if(listView.getAdapter() == null){
							listView.setAdapter(rankAdapter);
						}
						List<PkRankInfo> rankList = null;
						// The reply carries both weeks, and only the list for this page's rankType
						// is used.
						if(rankType == THIS_WEEK){
							Log.i("PkWeekRank", "RANK_THIS_WEEK_LIST");
							rankList = response.getData().getThisweek();
						}else if(rankType == LAST_WEEK){
							Log.i("PkWeekRank", "RANK_LAST_WEEK_LIST");
							rankList = response.getData().getPreweek();
						}
						
						if(rankList == null || rankList.size() == 0){ //if nodata   
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}else{//show the rank
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							// setItems keeps a reference to this list and redraws the rows.
							rankAdapter.setItems(rankList);
						}
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			public void handleRankFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					PKRank errorResponse){
				emptyView.setVisibility(View.VISIBLE);
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
				if(refreshLayout != null){
					refreshLayout.refreshComplete();
				}
				// setItems ignores null, so both calls leave any rows from an earlier successful
				// load in the adapter.
				if(listView.getAdapter() == null){
					listView.setAdapter(rankAdapter);
					rankAdapter.setItems(null);
				}else {
					rankAdapter.setItems(null);
				}
			}
		});
	}
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class RankViewHolder{
		TextView rankText, nameText, valueText, winText;
		CircularImageView avatarView;
	}
	
	class RankAdapter extends BaseAdapter{
		
		List<PkRankInfo> items = new ArrayList<PkRankInfo>();
		
		@Override
		public int getCount() {
			// With no items the count is 1, so the list draws one row that getView leaves
			// unfilled, rather than no rows.
			return ((null != items && items.size() != 0) ? items.size() : 1);
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			RankViewHolder holder = null;
			// A null convertView means a new row must be inflated. Otherwise the recycled row and
			// its holder are reused and rebound.
			if(convertView == null){
				view = getActivity().getLayoutInflater().inflate(R.layout.pk_ranking_list_item, parent, false);
				holder = new RankViewHolder();
				holder.rankText = (TextView)view.findViewById(R.id.tv_pk_ranking_item_ranking);
				holder.nameText = (TextView)view.findViewById(R.id.tv_pk_ranking_item_nickname);
				holder.valueText = (TextView)view.findViewById(R.id.tv_pk_ranking_item_pk_values);
				holder.winText = (TextView)view.findViewById(R.id.tv_pk_ranking_item_win_num);
				holder.avatarView = (CircularImageView)view.findViewById(R.id.civ_pk_ranking_item_avatar);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (RankViewHolder)view.getTag();				
			}
			// Rows are only bound when there are items. The placeholder row from getCount keeps
			// whatever its layout or a recycled row last showed.
			if(null != items && items.size() != 0){
				PkRankInfo info = items.get(position);
				// The rank is the 1-based list position, so position 0 shows "1" and the list
				// order defines the ranking.
				holder.rankText.setText(""+(position+1));
				setRankColor(holder.rankText);
				holder.nameText.setText(""+info.getNickname());
				holder.valueText.setText(view.getContext().getResources().getString(R.string.pk_ranking_list_pk_values, ""+info.getPrice()));
				holder.winText.setText(view.getContext().getResources().getString(R.string.pk_ranking_list_win_num, ""+info.getWinnum()));
				NineShowApplication.displayImage(holder.avatarView, ""+info.getHeadimage());
			}
			return view;
		}
		
		private void setRankColor(TextView rankText) {
			// Works from the displayed text, so it must run after the rank text is set. "1", "2"
			// and "3" get their own colors, and "4" and above get the default.
			String textS = rankText.getText().toString().trim();
			switch (textS) {
			case "1":
				rankText.setTextColor(rankText.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_first));
				break;
			case "2":
				rankText.setTextColor(rankText.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_second));
				break;
			case "3":
				rankText.setTextColor(rankText.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_thirdly));
				break;
			default:
				// The default branch always resets the color, so a recycled row that once showed
				// rank 1 does not keep the first-place color.
				rankText.setTextColor(rankText.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_default));
				break;
			}
		}
		
		public void setItems(List<PkRankInfo> items){
			// A null list is ignored and the current rows stay.
			if(items != null){
				this.items = null;
				this.items = items;
				notifyDataSetChanged();
			}
		}
		
		public List<PkRankInfo> getItems(){
			return items;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public String getPageName(){
		return "PK本周排行榜";
	}

}
