/*
 * Shows one room's song catalogue and lets a logged-in viewer buy a song for the anchor to play,
 * either by choosing a listed song or by typing a custom one. `setRoomInfo` supplies the level,
 * prefill text and room id; level and prefill are read while the view is built, and the room id is
 * read on each request. The catalogue comes from a GET request parsed with Gson into
 * `PlaylistAdapter`, and pull-to-refresh repeats that request. Both popups and the list buttons
 * write the shared `selectedSong`, and the dedication popup passes it to `buySong`. A successful
 * purchase appends a local record to `PlayedSongListFragment`'s static adapter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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

@SuppressLint("SimpleDateFormat")
public class SongRequestFragment extends ReceiverFragment {

	/**
	 * Made visible when the activity is created and hidden by either fetch callback, so it covers
	 * the list until the first response arrives.
	 */
	private View loadingLayout;

	private ListView listView;
	/**
	 * Built in `initViews` but attached to `listView` only once the first fetch returns, with data
	 * or failing.
	 */
	private PlaylistAdapter playlistAdapter = null;

	private PtrClassicFrameLayout refreshLayout;
	private PopupWindow addSongPopup = null;
	private PopupWindow inputSongPopup = null;
	// 添加歌曲
	private EditText songNameEdit;
	private EditText singerEdit;
	/**
	 * Song the dedication popup will buy: set by a list row's button or by the add-song popup, and
	 * read by `buySong` when the dedication popup is confirmed or cancelled.
	 */
	private PlaySongEntity selectedSong;

	/**
	 * Read only in `onCreateView` for the price text, so `setRoomInfo` must run before the view is
	 * created.
	 */
	private int level;
	/**
	 * Copied into the dedication field once, in `initSongInputDialog`; later changes do not reach
	 * the popup.
	 */
	private String initialText = "";
	/**
	 * Sent as `rid`; concatenating with "" turns a null id into the text "null".
	 */
	private String roomId;
	/**
	 * Created lazily by the first purchase and reused by later ones.
	 */
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ns_song_playlist, container, false);

		initViews(view);
		initAddSongDialog();
		initSongInputDialog();
		((TextView) view.findViewById(R.id.warn_text)).setText("该主播点歌需花费" + getSongPrice(this.level) + "九币");
		return view;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingLayout.setVisibility(View.VISIBLE);
		// First load; pull-to-refresh calls the same method again.
		getBroadcastManager();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	private void initViews(View view) {
		loadingLayout = view.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);

		listView = (ListView) view.findViewById(R.id.listview);
		playlistAdapter = new PlaylistAdapter();

		// Each pull reissues the fetch; both response handlers call `refreshComplete` to end the
		// pull animation.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getBroadcastManager();
			}
		});
	}

	/**
	 * Fetches the room's purchasable songs and feeds them to `PlaylistAdapter`; the method name
	 * does not describe what it requests.
	 */
	public void getBroadcastManager() {
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams p = new RequestParams();
		p.put("rid", "" + this.roomId);
		String url = "http://api.liveshow.example/room/getSongList";
		client.get(url, p, new BaseJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected Object parseResponse(String arg0, boolean arg1) throws Throwable {
				return parseSongList(arg0, arg1);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, Object arg4) {
				handleFailure(arg0, arg1, arg2, arg3, (PlaySongListResultInfo) arg4);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, Object arg3) {
				handleSuccess(arg0, arg1, arg2, (PlaySongListResultInfo) arg3);
			}

			// JSON syntax errors are printed and swallowed, yielding null instead of throwing.
			protected PlaySongListResultInfo parseSongList(String responseBody, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				PlaySongListResultInfo response = null;
				try {
					response = gson.fromJson(responseBody, PlaySongListResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return response;
			}

			public void handleSuccess(int arg0, Header[] arg1, String arg2, PlaySongListResultInfo arg3) {
				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				// A null body or a code other than 200 only hides the indicators; on the first
				// load this leaves the list without an adapter, so not even the placeholder row
				// shows.
				if (arg3 != null) {
					if (arg3.getCode() == 200) {
						// The adapter is attached once; later refreshes only swap its data.
						if (null == listView.getAdapter()) {
							playlistAdapter.setSongs(arg3.getData());
							listView.setAdapter(playlistAdapter);
						} else {
							playlistAdapter.setSongs(arg3.getData());
						}
					}
				}
			}

			public void handleFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, PlaySongListResultInfo arg4) {

				ToastUtil.show(getActivity(), "网络连接超时，请重试");

				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);

				// Clearing the songs makes the adapter show its single placeholder row with a
				// network or empty message.
				if (null == listView.getAdapter()) {
					playlistAdapter.setSongs(null);
					listView.setAdapter(playlistAdapter);
				} else {
					playlistAdapter.setSongs(null);
				}
			}
		});
	}

	/**
	 * Catalogue songs are sent by `id`; custom songs have no id and are sent by `name`, plus
	 * `original` when a singer was typed. `toname` is added only for a non-empty dedication. For
	 * example, a custom song "X" with no singer and no dedication sends just `name` and `rid`.
	 */
	public void buySong(PlaySongEntity song, String name) {
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams p = new RequestParams();
		if (song.getId() == null) {
			p.put("name", song.getName());
			if (!song.getOriginal().equals(""))
				p.put("original", song.getOriginal());
		} else {
			p.put("id", song.getId());
		}
		if (!"".equals(name)) {
			p.put("toname", name);
		}
		p.put("rid", "" + this.roomId);

		String url = "http://api.liveshow.example/send/buySong";
		client.get(url, p, new BaseJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// `onStart` always leaves `loadingDialog` non-null, which the dismiss checks in
				// both handlers rely on.
				if(loadingDialog!=null){
					loadingDialog.show();
				}else{
					loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
					loadingDialog.show();
				}
			}

			@Override
			protected Object parseResponse(String arg0, boolean arg1) throws Throwable {
				return parseBuyResult(arg0, arg1);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, Object arg4) {
				handleFailure(arg0, arg1, arg2, arg3, (BaseResultInfo) arg4);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, Object arg3) {
				handleSuccess(arg0, arg1, arg2, (BaseResultInfo) arg3);
			}

			protected BaseResultInfo parseBuyResult(String responseBody, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo response = null;
				try {
					response = gson.fromJson(responseBody, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return response;
			}

			public void handleSuccess(int arg0, Header[] arg1, String arg2, BaseResultInfo arg3) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (arg3 != null) {
					// 200 means bought, 4250 a room code error, 4255 that login is needed; any
					// other code just closes the dialog silently.
					if (arg3.getCode() == 200) {
						ToastUtil.show(getActivity(), "点歌成功");
						// Builds a local played-song record stamped with the current HH:mm, status
						// "1" and the current user's nickname, without reloading the played list
						// from the server.
						final SongEntity entity = new SongEntity();
						entity.setSongname(song.getName());
						entity.setOriginal(song.getOriginal());
						entity.setTime(formatTime());
						entity.setStatus("1");
						entity.setNickname(NineShowApplication.mUserBase.getNickname());
						// The append runs on the UI thread and only while the fragment is attached
						// and the played-song adapter exists.
						if(getActivity()!=null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (PlayedSongListFragment.songAdapter != null) {
										PlayedSongListFragment.songAdapter.getSongs().add(entity);
										PlayedSongListFragment.songAdapter.notifyDataSetChanged();
									}
								}
							});
						}
						// The add-song fields are cleared only on success, so text typed for a
						// failed purchase stays.
						songNameEdit.setText("");
						singerEdit.setText("");
					} else if (arg3.getCode() == 4250) {
						ToastUtil.show(getActivity(), "房间编码错误！");
					} else if (arg3.getCode() == 4255) {
						LoginUtil.startLogin(getActivity());
					}
				}
			}

			public void handleFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BaseResultInfo arg4) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				ToastUtil.show(getActivity(), "网络连接超时，请重试");
			}
		});
	}

	private String formatDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("M月d日   HH:mm");
		return formatter.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 24-hour clock without date, for example 21:05.
	 */
	private String formatTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(new Date(System.currentTimeMillis()));
	}

	/*------------------点歌目录相关start-----------------*/
	class PlaylistAdapter extends BaseAdapter {

		/**
		 * Null until the first response, and reset to null by a failed fetch.
		 */
		List<PlaySongEntity> songs = null;

		@Override
		public int getCount() {
			// A null or empty list still yields one row, used as the placeholder: 0 songs give 1
			// row, 3 songs give 3.
			return (this.songs==null || this.songs.size()==0) ? 1 : this.songs.size();
		}

		@Override
		public Object getItem(int position) {
			// Valid only when songs exist; asking for the placeholder row's item would fail.
			return this.songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlaySongEntity song;
			ViewHolder holder=null;
			// Rows are recycled between placeholder and song use, so each branch below sets the
			// visibility of every child view.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ns_song_playlist_item, parent, false);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.originalText = (TextView) convertView.findViewById(R.id.original);
				holder.actionButton = (TextView) convertView.findViewById(R.id.btn);
				holder.noDataView = convertView.findViewById(R.id.no_data);
				holder.noDataText = (TextView) convertView.findViewById(R.id.no_data_text);
				holder.divider = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(this.songs!=null && this.songs.size()!=0){
				song = this.songs.get(position);
				holder.nameText.setText(song.getName());
				// An empty singer is shown as "佚名".
				holder.originalText.setText(song.getOriginal().equals("")?"佚名":song.getOriginal());
				holder.noDataView.setVisibility(View.GONE);

				holder.nameText.setVisibility(View.VISIBLE);
				holder.originalText.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);

				// Rebinding the listener on every bind keeps a recycled row pointed at its current
				// song. The popup only reads `selectedSong` when a button is pressed later, so
				// setting it after opening the popup still works.
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View p1) {
						showSongInputDialog();
						selectedSong = song;
					}
				});
			}else{
				holder.noDataView.setVisibility(View.VISIBLE);
				// The placeholder says the network failed when no connection is available,
				// otherwise that there is no data.
				if(!CommonUtils.isNetworkAvailable(getActivity())){
					holder.noDataText.setText(getResources().getString(R.string.net_fail));
				}else{
					holder.noDataText.setText(getResources().getString(R.string.data_null));
				}


				holder.nameText.setVisibility(View.GONE);
				holder.originalText.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Keeps the caller's list reference and redraws; passing null switches to the placeholder
		 * row.
		 */
		public void setSongs(List<PlaySongEntity> songs) {
			this.songs = null;
			this.songs = songs;
			notifyDataSetChanged();
		}

		public List<PlaySongEntity> getSongs() {
			return this.songs;
		}
	}

	/**
	 * Caches a row's child views so `getView` skips `findViewById` on recycled rows.
	 */
	static class ViewHolder {
		TextView nameText;
		TextView originalText;
		TextView actionButton;
		View noDataView;
		TextView noDataText;
		View divider;
	}
	/*------------------点歌目录相关end-----------------*/
	/*------------------添加歌曲相关start-----------------*/
	private void initAddSongDialog() {
		View addSongView = LayoutInflater.from(getActivity()).inflate(R.layout.ns_add_song_input_dialog, null);

		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		// The popup is 80% of the screen width: a 1080-pixel display gives 1080 / 10 * 8 = 864.
		addSongPopup = new PopupWindow(addSongView, (int) ((float) width / 10 * 8), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		addSongPopup.setTouchable(true);
		addSongPopup.setOutsideTouchable(true);
		addSongPopup.setFocusable(true);
		// A background drawable is set, which `PopupWindow` needs on older Android releases for
		// outside touches to dismiss it.
		addSongPopup.setBackgroundDrawable(new ColorDrawable(0));
		addSongPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissal hides the overlay on `SongTabsFragment`, but only if that fragment
				// currently occupies `R.id.main`.
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if(fragment instanceof SongTabsFragment) ((SongTabsFragment) fragment).setFloatVisibility(View.GONE);
			}
		});
		// Resizing keeps the popup's fields above the soft keyboard.
		addSongPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		songNameEdit = (EditText) addSongView.findViewById(R.id.song_name_edit);
		singerEdit = (EditText) addSongView.findViewById(R.id.singer_edit);
		addSongView.findViewById(R.id.add_song_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				// Only the song name is required; the singer may be blank.
				if (songNameEdit.getText().toString().equals("")) {
					ToastUtil.show(getActivity(), "您尚未输入歌曲名称");
					return;
				}
				// A fresh entity has no id, so `buySong` sends the typed name and singer instead.
				selectedSong = new PlaySongEntity();
				selectedSong.setName(songNameEdit.getText().toString());
				selectedSong.setOriginal(singerEdit.getText().toString());
				// The add popup closes before the dedication popup opens, so only one is on screen
				// at a time.
				addSongPopup.dismiss();
				showSongInputDialog();
			}
		});
		addSongView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				addSongPopup.dismiss();
				songNameEdit.setText("");
				singerEdit.setText("");
			}
		});
	}

	public void showAddSongDialog() {
		// Logged-out users are sent to the login screen instead of seeing the popup.
		if (NineShowApplication.mUserBase == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			addSongPopup.update();
			addSongPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			addSongPopup.getContentView().findViewById(R.id.song_name_edit).requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggling the input method brings the keyboard up for the focused name field.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/*------------------添加歌曲相关end-----------------*/
	/*------------------点歌相关start-----------------*/
	private void initSongInputDialog() {
		View singerInputView = LayoutInflater.from(getActivity()).inflate(R.layout.ns_song_input_dialog, null);

		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		inputSongPopup = new PopupWindow(singerInputView, (int) ((float) width / 10 * 8), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		inputSongPopup.setTouchable(true);
		inputSongPopup.setOutsideTouchable(true);
		inputSongPopup.setFocusable(true);
		inputSongPopup.setBackgroundDrawable(new ColorDrawable(0));
		inputSongPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if(fragment instanceof SongTabsFragment) ((SongTabsFragment) fragment).setFloatVisibility(View.GONE);
			}
		});

		inputSongPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Button btnOK = (Button) singerInputView.findViewById(R.id.txt_standard_dialog_confirm);
		Button btnCancel = (Button) singerInputView.findViewById(R.id.txt_standard_dialog_cancel);
		final EditText input = (EditText) singerInputView.findViewById(R.id.txt_dialog_edit);
		// Prefilled with the anchor name given to `setRoomInfo`, as the default dedication.
		input.setText(this.initialText);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				// Confirming needs non-empty text; to buy without a dedication the user presses
				// cancel.
				if (input.getText().toString().equals("")) {
					ToastUtil.show(getActivity(), "您尚未输入内容");
				} else {
					// The purchase only starts while the popup is showing, so a stale click cannot
					// send a second request.
					if (inputSongPopup != null && inputSongPopup.isShowing()) {
						inputSongPopup.dismiss();
						buySong(selectedSong, input.getText().toString());
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				if (inputSongPopup != null && inputSongPopup.isShowing()) {
					inputSongPopup.dismiss();
					// Cancel still buys the song, passing "" so no `toname` is sent.
					buySong(selectedSong, "");
				}
			}
		});

	}

	private void showSongInputDialog() {
		if (NineShowApplication.mUserBase == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
			// Shows the overlay on `SongTabsFragment`; the dismiss listener hides it again.
			if(fragment instanceof SongTabsFragment) ((SongTabsFragment) fragment).setFloatVisibility(View.VISIBLE);

			inputSongPopup.update();
			inputSongPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			inputSongPopup.getContentView().findViewById(R.id.txt_dialog_edit).requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/*------------------点歌相关end-----------------*/

	public void setRoomInfo(int roomLevel, String anchorName, String roomId) {
		// All three values must be set before `onCreateView`: level and anchor name are consumed
		// while the views are built.
		this.level = roomLevel;
		this.initialText = anchorName;
		this.roomId = roomId;
	}
	/**
	 * Price in the currency named by the warning text: levels below 6 cost 5000, 6 through 10 cost
	 * 10000, 11 and above 15000; for example, level 10 gives 10000 and level 11 gives 15000.
	 */
	private int getSongPrice(int level) {
		if (level < 6) {
			return 5000;
		} else if (level < 11) {
			return 10000;
		} else {
			return 15000;
		}
	}

	@Override
	public String getPageName()
	{
		// Title this page reports through `getPageName`.
		return "歌单列表";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
