/*
 * Shows a room's requestable song list and lets the signed-in user pay to request a song, either
 * from a list row or from a typed name. setRoomInfo supplies the room data: it must run before the
 * view is created, so the price hint and the prefilled recipient text use it, and before loading,
 * so rid is right. loadSongList fetches the list with a signed GET, parses it with Gson and feeds
 * SongListAdapter, and pull-to-refresh repeats the same call. Each request path (the add-song
 * popup, a list row or addSongByName) fills selectedSong and opens the recipient popup, whose
 * buttons call buySong. On a 200 reply the song is appended to PlayedSongListFragment's adapter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.PlaySongEntity;
import com.ixvavel.sixninexiu.bean.PlaySongListResultInfo;
import com.ixvavel.sixninexiu.bean.SongEntity;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LoginUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit locale, as the time
 * helpers below do.
 */
@SuppressLint("SimpleDateFormat")
public class PlaySongListFragment extends ReceiverFragment {
	
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private View rootView;
	
	private View loadingLayout;
	
	/**
	 * Sent as the rid parameter of both the list and the request calls; setRoomInfo sets it.
	 */
	private String roomId;
	/**
	 * Set by setRoomInfo; used only to pick the price shown in the hint text.
	 */
	private int level;
	/**
	 * Prefill for the recipient field, read once when that popup is built, so a later setRoomInfo
	 * call does not change an existing popup.
	 */
	private String defaultSongName = "";
	private SongListAdapter songAdapter = null;
	private Dialog loadingDialog;
	private PopupWindow addSongPopup = null;
	private PopupWindow songInputPopup = null;
	
	private EditText songNameEdit;
	private EditText singerEdit;
	
	/**
	 * Song the recipient popup will request; both of its buttons hand this to buySong.
	 */
	private PlaySongEntity selectedSong;
	
	private String TAG = "NewPlayListFragment";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so the popups, adapter and hint are
		// built once per fragment instance. level must already be set here: level 8 gives a hint
		// of 10000.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.ns_song_playlist_new, container,false);
			initViews(rootView);
			initAddSongDialog();
			initSongInputDialog();
			TextView hintText = (TextView)rootView.findViewById(R.id.warn_text);
			hintText.setText("该主播点歌需花费"+getSongPrice(level) + "九币");
		}
		
		return rootView;
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//加载数据
		
		loadingLayout.setVisibility(View.VISIBLE);
		loadSongList();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View parent){
		loadingLayout = (View)parent.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout)parent.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView)parent.findViewById(R.id.listview);
		// The adapter is not attached to the list here; the first list response attaches it.
		songAdapter = new SongListAdapter();
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadSongList();
			}
		});
		
	}
	
	/**-----------------------------------------------------拉取歌单列表相关----------------------------------------------------------**/
	
	public void loadSongList() {
		// A GET carrying only rid, with URL encoding turned off on the client.
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", "" + roomId);
		client.get("https://api.songroom.example/room/getSongList",params, new BaseJsonHttpResponseHandler<PlaySongListResultInfo>() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					PlaySongListResultInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, PlaySongListResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected PlaySongListResultInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return parseSongList(rawJsonData, isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
			}
			
			
			protected PlaySongListResultInfo parseSongList(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Malformed JSON yields null instead of an exception, and handleSuccess then
				// leaves the list as it was.
				LogUtil.log(TAG, "rawJsonData=" + rawJsonData);

				Gson gson = new GsonBuilder().create();
				PlaySongListResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, PlaySongListResultInfo.class);
				} catch (JsonSyntaxException e) {
					result = null;
					e.printStackTrace();
				}
				return result;
			}
			
			public void handleSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, PlaySongListResultInfo response) {
				// The refresh indicator and the first-load spinner are both cleared before the
				// reply is checked, so a bad reply does not leave them running.
				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				// On a null or non-200 reply the adapter keeps whatever list it already held.
				if(response == null || response.getCode() != 200)
					return;
				
				// Whichever handler runs first attaches the adapter; later replies only swap its
				// data.
				if(listView.getAdapter() == null){
					songAdapter.setSongs(response.getData());
					listView.setAdapter(songAdapter);
				}else{
					songAdapter.setSongs(response.getData());
				}
			}
			
			public void handleFailure(int statusCode, Header[] headers, Throwable e,
					String responseString, PlaySongListResultInfo response) {
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				// On failure the data is set to null, so the adapter draws its single placeholder
				// row with the network or no-data message.
				if(listView.getAdapter() == null){
					songAdapter.setSongs(null);
					listView.setAdapter(songAdapter);
				}else{
					songAdapter.setSongs(null);
				}
			}
		});
	}
	
	/**-----------------------------------------------------点歌相关----------------------------------------------------------**/
	public void buySong(final PlaySongEntity song,String toName) {
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// Typed songs have no id and are requested by name plus an optional singer; list songs are
		// sent by id alone. Example: id "" with name set and original "" sends only name and rid.
		if(TextUtils.isEmpty(song.getId())){
			params.put("name", song.getName());
			if(!song.getOriginal().equals("")){
				params.put("original", song.getOriginal());
			}
			
		}else{
			params.put("id", song.getId());
		}
		// An empty recipient, as passed by the cancel button, leaves toname out of the request.
		if(!"".equals(toName)){
			params.put("toname", toName);
		}
		params.put("rid", "" + roomId);
		
		client.get("https://api.songroom.example/send/buySong", params,new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseResultInfo response) {
				handleBuyFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResultInfo response) {
				handleBuySuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return parseBuyResult(rawJsonData, isFailure);
			}
			
			@Override
			public void onStart() {
				super.onStart();

				// The loading dialog is built on the first request and reused for later ones.
				if (loadingDialog != null) {
					loadingDialog.show();
				} else {
					loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "正在点歌……", false);
					loadingDialog.show();
				}
			}
			
			protected BaseResultInfo parseBuyResult(String rawJsonData,
					boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, BaseResultInfo.class);
					
				} catch (JsonSyntaxException e) {
					result = null;
					e.printStackTrace();
				}
				return result;
			}
			
			public void handleBuySuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResultInfo response) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				
				// For a null parse result or an unlisted code, the dialog closes with no message.
				if(response != null){
					if(response.getCode() == 200){
						ToastUtil.show(getActivity(), "点歌成功");
						// Builds the local played-list entry from the requested song, stamped with
						// the HH:mm time, status "1" and the current user's nickname. It is added
						// on the UI thread because that adapter is notified, and nothing is added
						// if the fragment is detached.
						final SongEntity entity = new SongEntity();
						entity.setSongname(song.getName());
						entity.setOriginal(song.getOriginal());
						entity.setTime(getCurrentTime());
						entity.setStatus("1");
						entity.setNickname(NineShowApplication.mUserBase.getNickname());
						if(getActivity() != null)
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(PlayedSongListFragment.songAdapter != null){
										PlayedSongListFragment.songAdapter.getSongs().add(entity);
										PlayedSongListFragment.songAdapter.notifyDataSetChanged();
									}
								}
							});
						
						// The typed fields are cleared only on success, so they keep their text
						// after a failed request.
						songNameEdit.setText("");
						singerEdit.setText("");
					}else if(response.getCode() == 4250){
						ToastUtil.show(getActivity(), "房间编码错误！");
					}else if(response.getCode() == 4255){
						// Code 4255 sends the user to login through LoginUtil instead of showing a
						// toast.
						LoginUtil.startLogin(getActivity());
					}else if(response.getCode() == 400){
						ToastUtil.show(getActivity(), "您点播的歌名不存在！");
					}
					
				}
			}
			
			public void handleBuyFailure(int statusCode, Header[] headers,
					Throwable e, String responseString, BaseResultInfo response) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}
		});
	}
	
	private String getDateText(){
		SimpleDateFormat formatter = new SimpleDateFormat("M月d日   HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}
	
	/**
	 * Hours and minutes only, for example 14:05, used as the played entry's time.
	 */
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	private void initAddSongDialog(){
		View addListView = LayoutInflater.from(getActivity()).inflate(R.layout.ns_add_song_input_dialog, null);
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The popup is 80% of the display width, for example 864 px on a 1080 px screen. It is
		// focusable so its fields can receive the keyboard.
		addSongPopup = new PopupWindow(addListView, (int) (width / 10.0F * 8.0F), LayoutParams.WRAP_CONTENT, true);
		addSongPopup.setTouchable(true);
		addSongPopup.setOutsideTouchable(true);
		addSongPopup.setFocusable(true);
		// A background drawable is set so that, with outside touch enabled, tapping outside
		// dismisses the popup.
		addSongPopup.setBackgroundDrawable(new ColorDrawable(0));
		addSongPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				// Every dismissal, outside taps included, hides the float overlay when the
				// fragment in R.id.main is a SongTabsFragment.
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if(fragment instanceof SongTabsFragment){
					((SongTabsFragment)fragment).setFloatVisibility(View.GONE);
				}
			}
		});
		addSongPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //当popup在软件盘顶上时，消除顶上空白
		
		songNameEdit = (EditText)addListView.findViewById(R.id.song_name_edit);
		singerEdit = (EditText)addListView.findViewById(R.id.singer_edit);
		
		addListView.findViewById(R.id.add_song_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the song name is required and the singer may be empty. This popup closes
				// before the recipient popup opens.
				if(songNameEdit.getText().toString().equals("")){
					ToastUtil.show(getActivity(), "您尚未输入歌曲名称");
				}else{
					selectedSong = new PlaySongEntity();
					selectedSong.setName(songNameEdit.getText().toString());
					selectedSong.setOriginal(singerEdit.getText().toString());
					addSongPopup.dismiss();
					showSongInputDialog();
				}
			}
		});
		
		addListView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSongPopup.dismiss();
				songNameEdit.setText("");
				singerEdit.setText("");
			}
		});
	}
	
	public void showAddSongDialog(){
		// With no logged-in user, the login screen opens instead of the popup.
		if(NineShowApplication.mUserBase == null){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}else{
			addSongPopup.update();
			addSongPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			addSongPopup.getContentView().findViewById(R.id.song_name_edit).requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Brings up the keyboard for the field that just took focus.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		}
	}
	
	private void initSongInputDialog(){
		View confirmView = LayoutInflater.from(getActivity()).inflate(R.layout.ns_song_input_dialog, null);
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		songInputPopup = new PopupWindow(confirmView, (int) (width / 10.0F * 8.0F), LayoutParams.WRAP_CONTENT, true);
		songInputPopup.setTouchable(true);
		songInputPopup.setOutsideTouchable(true);
		songInputPopup.setFocusable(true);
		songInputPopup.setBackgroundDrawable(new ColorDrawable(0));
		songInputPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if(fragment instanceof SongTabsFragment){
					((SongTabsFragment)fragment).setFloatVisibility(View.GONE);
				}
			}
		});
		songInputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //当popup在软件盘顶上时，消除顶上空白
		
		Button confirmBtn = (Button) confirmView
				.findViewById(R.id.txt_standard_dialog_confirm);
		Button cancelBtn = (Button) confirmView
				.findViewById(R.id.txt_standard_dialog_cancel);
		final EditText editText = (EditText) confirmView
				.findViewById(R.id.txt_dialog_edit);
		
		// Prefilled once, with the value defaultSongName had when the view was first created.
		editText.setText(defaultSongName);
		
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editText.getText().toString().equals("")) {
					ToastUtil.show(getActivity(), "您尚未输入内容");
				} else {
					// Acts only while the popup is showing, so the request is sent once per
					// opening.
					if (songInputPopup != null && songInputPopup.isShowing()) {
						songInputPopup.dismiss();
						buySong(selectedSong,editText.getText().toString());
					}
				}
			}
		});
		// Cancel still requests the song, only without a recipient.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (songInputPopup != null && songInputPopup.isShowing()) {
					songInputPopup.dismiss();
					buySong(selectedSong,"");
				}
			}
		});
		
	}
	
	private void showSongInputDialog(){
		if(NineShowApplication.mUserBase == null){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}else{
			// The float overlay is shown while the popup is open, and the dismiss listener hides
			// it again.
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
			if(fragment instanceof SongTabsFragment){
				((SongTabsFragment)fragment).setFloatVisibility(View.VISIBLE);
			}
			songInputPopup.update();
			songInputPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			songInputPopup.getContentView().findViewById(R.id.txt_dialog_edit).requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		}
	}
	
	/**-----------------------------------------------------外部交互方法----------------------------------------------------------**/
	
	public void setRoomInfo(int level,String defaultSongName,String roomId) {
		// Stores the values that view creation and loadSongList read; see the field notes for the
		// order these calls need.
		this.level = level;
		this.defaultSongName = defaultSongName;
		this.roomId = roomId;
	}
	
	/**-----------------------------------------------------其它----------------------------------------------------------**/
	
	class SongListAdapter extends BaseAdapter {

		/**
		 * Holds the list reference passed to setSongs, and null means no data.
		 * PlayedSongListFragment-style callers that use getSongs get this same list.
		 */
		List<PlaySongEntity> songs = null;

		@Override
		public int getCount() {
			// An empty or null list reports one row so getView can draw the placeholder: 0 songs
			// give a count of 1, and 3 songs give 3.
			if(songs == null || songs.size() == 0)
				return 1;
			return songs.size();
		}

		@Override
		public Object getItem(int position) {

			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SongItemViewHolder holder;
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.ns_song_playlist_item_new, parent, false);
				holder = new SongItemViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.originalView = (TextView) convertView
						.findViewById(R.id.original);
				holder.buttonView = (TextView) convertView
						.findViewById(R.id.btn);
				holder.noDataView = (View) convertView.findViewById(R.id.no_data);
				holder.noDataTextView = (TextView) convertView.findViewById(R.id.no_data_text);
				holder.lineView = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else {
				holder = (SongItemViewHolder) convertView.getTag();
			}
			
			if(songs != null && songs.size() != 0){
				final PlaySongEntity song = songs.get(position);
				holder.nameView.setText(song.getName());
				// An empty singer is shown with a fixed default label instead of a blank.
				holder.originalView.setText(song.getOriginal().equals("") ? "佚名" : song.getOriginal());
				holder.noDataView.setVisibility(View.GONE);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.originalView.setVisibility(View.VISIBLE);
				holder.buttonView.setVisibility(View.VISIBLE);
				holder.lineView.setVisibility(View.VISIBLE);
				
				holder.buttonView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// selectedSong is set right after the popup opens, before any of its
						// buttons can be tapped, so buySong receives this row's song.
						showSongInputDialog();
						selectedSong = song;
					}
				});
				
			}else{
				holder.noDataView.setVisibility(View.VISIBLE);
				
				// The placeholder text is chosen by network state when the row is drawn, not when
				// the reply arrived.
				if(!CommonUtils.isNetworkAvailable(getActivity())){
					holder.noDataTextView.setText(getResources().getString(R.string.net_fail));
				}else{
					holder.noDataTextView.setText(getResources().getString(R.string.data_null));
				}
				holder.nameView.setVisibility(View.GONE);
				holder.originalView.setVisibility(View.GONE);
				holder.buttonView.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.GONE);
				
			}
			
			return convertView;
		}

		/**
		 * Replaces the held list with the given reference and redraws the list.
		 */
		public void setSongs(List<PlaySongEntity> songs) {
			this.songs = null;
			this.songs = songs;
			this.notifyDataSetChanged();
		}

		public List<PlaySongEntity> getSongs() {
			return songs;
		}
	}

	static class SongItemViewHolder {
		TextView nameView;
		TextView originalView;
		TextView buttonView;
		View noDataView;
		TextView noDataTextView;
		View lineView;
	}
	
	
	private int getSongPrice(int level){
		// Levels below 6 cost 5000, levels 6 to 10 cost 10000, and 11 or more cost 15000.
		if (level < 6) {
			return 5000;
		} else if (level < 11) {
			return 10000;
		} else {
			return 15000;
		}
	}

	@Override
	public String getPageName() {
		return "歌单列表";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public void addSongByName(String songName) {
		// The empty id makes buySong send the name, and the empty original keeps the original
		// parameter out of the request.
		if(TextUtils.isEmpty(songName)){
			ToastUtil.show(getActivity(), "请输入歌名！");
		}else{
			selectedSong = new PlaySongEntity();
			selectedSong.setName(songName);
			selectedSong.setOriginal("");
			selectedSong.setId("");
			showSongInputDialog();
		}
	}
	
}
