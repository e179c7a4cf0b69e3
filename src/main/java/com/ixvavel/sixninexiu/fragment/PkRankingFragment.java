/*
 * Shows one week of PK rankings as a pull-to-refresh list, with the week chosen by the "which"
 * argument: THIS_WEEK (the default) or LAST_WEEK. Each fetch downloads the whole rank response and
 * keeps only that week's list, so two instances can share one layout and request. Fetching happens
 * in onActivityCreated and on each pull-down, and the list adapter is attached only when the first
 * response arrives. RankAdapter always reports at least one row, so after attachment an empty
 * ranking shows one blank row rather than the list's empty view.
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
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class PkRankingFragment extends ReceiverFragment {
	/**
	 * Values expected in the "which" argument; any other value makes a successful response show
	 * nothing.
	 */
	public static final int THIS_WEEK = 1;
	public static final int LAST_WEEK = 2;

	private View				emptyView;

	/**
	 * 本周排行榜/上周
	 */
	private int					which;

	/**
	 * One per page, so the this-week and last-week pages each keep their own rows.
	 */
	public RankAdapter	rankAdapter	= null;
	/**
	 * 下拉刷新布局
	 */
	private PtrClassicFrameLayout refreshLayout;

	/**
	 * 排行榜列表
	 */
	private ListView			listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; without a "which" key the page shows this week.
		which = getArguments().getInt("which", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pk_this_week_ranking_list, container, false);

		initViews(view);

		return view;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shown until the first response; the ListView also shows it while it has no adapter.
		emptyView.setVisibility(View.VISIBLE);
		getBroadcastManager();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View view) {
		emptyView = view.findViewById(R.id.tv_pk_record_list_empty);

		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) view.findViewById(R.id.listview);

		// Pull-down refetches the full ranking; both response paths end the refresh indicator.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getBroadcastManager();
			}
		});

		rankAdapter = new RankAdapter();

		// AdapterView shows this view only while the adapter is null or reports zero items, and
		// RankAdapter never reports zero, so it stops showing once the adapter is attached.
		listView.setEmptyView(emptyView);

	}

	public void getBroadcastManager() {
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		client.get("http://api.liveshow.example/live/roompk/getPkRank", params, new BaseJsonHttpResponseHandler<PKRank>() {
			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			protected PKRank parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

				PKRank rank = null;
				Gson gson = new GsonBuilder().create();
				try {
					rank = gson.fromJson(rawJsonData, PKRank.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				return rank;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKRank errorResponse) {
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
				// Attaches the adapter even on failure; setRanks ignores null, so any rows already
				// shown remain.
				if (listView.getAdapter() == null) {
					listView.setAdapter(rankAdapter);
					rankAdapter.setRanks(null);
				} else {
					rankAdapter.setRanks(null);
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKRank rank) {

				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
				// Hidden before checking the payload, so a null parsed result returns with the
				// empty view hidden.
				emptyView.setVisibility(View.GONE);
				if (rank == null) {
					return;
				}

				// A non-200 code re-shows the empty view and leaves the adapter as it was.
				if (rank.getCode() == 200) {
					if (listView.getAdapter() == null) {
						listView.setAdapter(rankAdapter);
					}

					List<PKRank.PkRankInfo> rankInfos = null;
					if (which == THIS_WEEK) {
						Log.i("pkdebug","RANK_THIS_WEEK_LIST");
						rankInfos = rank.getData().getThisweek();
					} else if (which == LAST_WEEK) {
						Log.i("pkdebug","RANK_LAST_WEEK_LIST");
						rankInfos = rank.getData().getPreweek();
					}

					// An empty or missing week list returns early, keeping the previous rows.
					if (rankInfos == null || rankInfos.size() == 0) {
						return;
					}
					rankAdapter.setRanks(rankInfos);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	class RankAdapter extends BaseAdapter {
		List<PKRank.PkRankInfo> ranks = new ArrayList<PKRank.PkRankInfo>();

		@Override
		public int getCount() {
			// Never returns zero: null or empty ranks give one placeholder row, e.g. 0 ranks gives
			// 1, 5 ranks gives 5.
			return ranks == null ? 1 : ranks.size() != 0 ? ranks.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return ranks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankViewHolder holder = null;
			// Inflates a row and caches its child views in a holder tag once; recycled rows reuse
			// the holder.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.pk_ranking_list_item, parent, false);
				holder = new RankViewHolder();
				holder.rankView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_ranking);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_nickname);
				holder.pkValuesView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_pk_values);
				holder.winNumView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_win_num);
				holder.avatarView = (CircularImageView) convertView.findViewById(R.id.civ_pk_ranking_item_avatar);
				convertView.setTag(holder);
			} else {
				holder = (RankViewHolder) convertView.getTag();
			}

			// The placeholder row is returned without text or image.
			if (ranks == null || ranks.size() == 0) {
				return convertView;
			}

			PKRank.PkRankInfo rankBean = ranks.get(position);
			// Displayed rank is one-based, e.g. position 0 shows "1".
			holder.rankView.setText(position+1+"");
			setRankColor(holder.rankView);
			holder.nicknameView.setText(rankBean.getNickname() + "");
			holder.pkValuesView.setText(convertView.getContext().getResources().getString(R.string.pk_ranking_list_pk_values, rankBean.getPrice() + ""));
			holder.winNumView.setText(convertView.getContext().getResources().getString(R.string.pk_ranking_list_win_num, rankBean.getWinnum() + ""));
			NineShowApplication.displayImage(holder.avatarView, rankBean.getHeadimage() + "");

			return convertView;
		}

		private void setRankColor(TextView rankView) {
			// The color is chosen from the rank text just set: "1", "2" and "3" get their own
			// colors and every other rank the default, so a recycled row never keeps an earlier
			// color.
			String rank = rankView.getText().toString().trim();
			switch (rank) {
				case "1":
					rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_first));
					break;
				case "2":
					rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_second));
					break;
				case "3":
					rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_thirdly));
					break;
				default:
					rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_default));
					break;
			}
		}

		/**
		 * Null is ignored; otherwise the adapter keeps a reference to the given list and refreshes
		 * the rows.
		 */
		public void setRanks(List<PKRank.PkRankInfo> rankList) {
			if (rankList != null) {
				ranks = null;
				ranks = rankList;
				notifyDataSetChanged();
			}
		}

		public List<PKRank.PkRankInfo> getRanks() {
			return ranks;
		}
	}

	static class RankViewHolder {
		TextView					rankView;
		TextView					nicknameView;
		TextView					pkValuesView;
		TextView					winNumView;
		CircularImageView			avatarView;
	}

	@Override
	public void setUserVisibleHint(boolean hidden) {
		super.setUserVisibleHint(hidden);
	}

	@Override
	public String getPageName() {
		return "PK本周排行榜";
	}
}
