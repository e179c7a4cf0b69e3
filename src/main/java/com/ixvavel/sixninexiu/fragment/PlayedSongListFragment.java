/*
 * Shows the requested-song list of one room in a pull-to-refresh ListView. Once the activity is
 * created it shows a loading layout and fetches the list for the room id set through setRoomId.
 * Pulling down repeats the same fetch. The response body is parsed with Gson into a
 * SongListResultInfo. On code 200 its data replaces the adapter's list; on failure a toast is
 * shown and the list is cleared, so the adapter shows its single placeholder row. setRoomId has to
 * run before the first load, because the id is read only when a request is built.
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
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.SongEntity;
import com.ixvavel.sixninexiu.bean.SongListResultInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 点歌列表
 * 
 */

@SuppressLint("SimpleDateFormat")
public class PlayedSongListFragment extends ReceiverFragment {
	
	/**
	 * Static, so every view creation of any instance of this fragment reassigns it; the request
	 * callbacks use whatever adapter it holds when they run.
	 */
	public static SongAdapter songAdapter = null;
	private PtrClassicFrameLayout refreshLayout;
	private View loadingLayout;
	private String roomId;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ns_song_list, container, false);
		initViews(view);
		return  view;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both handleSuccess and handleFailure hide this again, so the loading layout stays up
		// until the first response or failure arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		loadSongList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View view) {
		loadingLayout = view.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) view.findViewById(R.id.listview);
	
		// Pull-to-refresh reuses loadSongList; both result handlers call refreshComplete to end
		// the pull indicator.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadSongList();
			}
		});
		
		// The adapter is created here but only attached to listView when the first result arrives,
		// so the list shows nothing until then.
		songAdapter = new SongAdapter();
	}

	public void loadSongList() {
		SignedHttpClient s = new SignedHttpClient();
		s.setURLEncodingEnabled(false);
		RequestParams pms = new RequestParams();
		// String concatenation, so an unset roomId is sent as the text "null".
		pms.put("rid", roomId + "");
		s.get("http://api.songroom.example/room/getSelectSongList", pms,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, String arg3, Object sList) {
						handleFailure(arg0, arg1, arg2, arg3,
								(SongListResultInfo) sList);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							String arg2, Object sList) {
						handleSuccess(arg0, arg1, arg2,
								(SongListResultInfo) sList);
					}
					
					// The handlers below cast their last argument to SongListResultInfo, which is
					// the type this parsing step returns.
					@Override
					protected Object parseResponse(String arg0, boolean arg1)
							throws Throwable {
						return parseSongList(arg0, arg1);
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
					
					protected SongListResultInfo parseSongList(String rawJsonData,
							boolean isFailure) throws Throwable {
						Gson gson = new GsonBuilder().create();
						SongListResultInfo info = null;
						// Malformed JSON is only logged, and null is returned. handleSuccess then
						// ends the refresh and hides the loader but leaves the list unchanged.
						try {
							info = gson.fromJson(rawJsonData, SongListResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return info;
					}
					

					public void handleSuccess(int arg0, Header[] arg1,
							String arg2, SongListResultInfo info) {
						
						if(refreshLayout != null) refreshLayout.refreshComplete();
						loadingLayout.setVisibility(View.GONE);
						// Only code 200 replaces the data; any other code keeps the rows already
						// shown. The first good result also attaches the adapter, and later
						// results only swap the list. setSongs notifies the view in both cases.
						if (info != null && info.getCode() == 200) {
							if (listView.getAdapter()==null) {
								songAdapter.setSongs(info.getData());
								listView.setAdapter(songAdapter);
							} else {
								songAdapter.setSongs(info.getData());
							}
						} 
						
					}

					public void handleFailure(int arg0, Header[] arg1,
							Throwable arg2, String arg3,
							SongListResultInfo info) {
						// Clearing the songs makes getCount return 1 and getView draw the no-data
						// row, so a failed load replaces any rows shown before.
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.show(getActivity(), "网络连接超时，请重试");
						if(refreshLayout != null) refreshLayout.refreshComplete();
						if (listView.getAdapter()==null) {
							songAdapter.setSongs(null);
							listView.setAdapter(songAdapter);
						} else {
							songAdapter.setSongs(null);
						}
					}
					
		});
	}
	

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView nameText;
		TextView originalText;
		View noDataView;
		TextView noDataText;
		View contentLayout;
		TextView statusText;
		TextView timeText;
		TextView fansNameText;
	}

	class SongAdapter extends BaseAdapter {
		/**
		 * Becomes null after setSongs(null) or when a response carries no data; getCount and
		 * getView both treat null like an empty list.
		 */
		List<SongEntity> songs = new ArrayList<SongEntity>();

		@Override
		public int getCount() {
			// Example: a null or empty list gives a count of 1 (the placeholder row), and three
			// songs give 3.
			if (songs != null && songs.size() != 0) {
				return songs.size();
			}

			// one row for the empty or error view
			return 1;
		}

		@Override
		public Object getItem(int index) {
			return songs.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.ns_song_list_item,arg2, false);
				holder = new ViewHolder();
				holder.nameText = (TextView) view.findViewById(R.id.name);
				holder.noDataView = view.findViewById(R.id.no_data);
				holder.noDataText = (TextView) view.findViewById(R.id.no_data_text);
				holder.contentLayout = view.findViewById(R.id.context_layout);
				holder.statusText = (TextView) view.findViewById(R.id.status);
				holder.timeText = (TextView) view.findViewById(R.id.time);
				holder.fansNameText = (TextView)view.findViewById(R.id.fans_name);
				holder.originalText = (TextView)view.findViewById(R.id.original);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Empty case: the no-data text is chosen by connectivity (net_fail when offline,
			// data_null otherwise), and the song content is hidden.
			if (songs == null || songs.size() == 0) {
				holder.noDataView.setVisibility(View.VISIBLE);
				if (!CommonUtils.isNetworkAvailable(getActivity()))
					holder.noDataText.setText(getResources().getString(R.string.net_fail));
				else 
					holder.noDataText.setText(getResources().getString(R.string.data_null));

				holder.contentLayout.setVisibility(View.GONE);
				return view;
			}
			
			SongEntity song = songs.get(index);
			
			holder.nameText.setText(song.getSongname());
			// An empty original-singer field is shown as "佚名".
			holder.originalText.setText(song.getOriginal().equals("")?"佚名":song.getOriginal());
			holder.timeText.setText(song.getTime());
			holder.fansNameText.setText(song.getNickname());
			
			// Status "1", "2" and "3" map to pending, agreed and refused, each with its own
			// background and text colour. Any other value leaves statusText as the recycled row
			// last set it.
			String status = song.getStatus();
			if("1".equals(status)){
				holder.statusText.setText("待处理");
				holder.statusText.setBackgroundResource(R.drawable.song_status_untreated);
				holder.statusText.setTextColor(getResources().getColor(R.color.song_untreated));
			}else if("2".equals(status)){
				holder.statusText.setText("已同意");
				holder.statusText.setBackgroundResource(R.drawable.song_status_agree);
				holder.statusText.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
			}else if("3".equals(status)){
				holder.statusText.setText("已拒绝");
				holder.statusText.setBackgroundResource(R.drawable.song_status_refuse);
				holder.statusText.setTextColor(getResources().getColor(R.color.song_refuse));
			}
			
			// Both visibilities are reset because a recycled row may last have served as the empty
			// placeholder.
			holder.noDataView.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
	
			return view;
		}
		
		/**
		 * Keeps the given list reference itself and triggers a redraw through
		 * notifyDataSetChanged.
		 */
		public void setSongs(List<SongEntity> songs) {
			this.songs = null;
			this.songs = songs;
			this.notifyDataSetChanged();
		}

		public List<SongEntity> getSongs() {
			return this.songs;
		}
	}

	@Override
	public void setUserVisibleHint(boolean hidden) {
		super.setUserVisibleHint(hidden);
	}
	
	@Override
	public String getPageName() {
		// Name under which this page is reported by the ReceiverFragment base.
		return "已点歌列表";
	}
	
}
