/*
 * Hosts a two-tab song panel ("点歌" and "已点") in a ViewPager with a sliding tab strip. The panel
 * takes three fifths of the screen height. onActivityCreated reads level, nickname and room id
 * from the arguments, then builds the views. Both child pages receive those values before the
 * pager adapter is set. A typed song name is passed, trimmed, to the request page on confirm, and
 * the input row is visible only while the first tab is selected.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.DimenUtil;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

/**
 * 
 * 点歌
 * 
 */

@SuppressLint("SimpleDateFormat")
public class SongPanelFragment extends ReceiverFragment {

	private Fragment songRequestFragment;
	private Fragment playedFragment;
	private int level;
	private String nickname = "";
	private String roomId;

	private ViewPager songPager;
	private PagerSlidingTabStrip tabStrip;
	private View inputView;
	private EditText songNameInput;

	private View songListLayout;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in rootView, so later onCreateView calls return the same view
		// instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.pager_sliding_layout,
					container, false);
		}
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be given arguments before it is shown, because getArguments() is
		// dereferenced here. A missing LEVEL becomes -1.
		level = getArguments().getInt("LEVEL", -1);
		nickname = getArguments().getString("NICKNAME");
		roomId = getArguments().getString("ROOMID");
		initViews(getView());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View view) {
		songListLayout = view.findViewById(R.id.ll_songs);
		ViewGroup.LayoutParams params = songListLayout.getLayoutParams();
		// Example: a screen height of 1920 px gives a panel height of 1920 * 3 / 5 = 1152 px.
		params.height = NineShowApplication.getScreenHeight(getActivity()) * 3 / 5;
		songListLayout.setLayoutParams(params);

		songPager = (ViewPager) view.findViewById(R.id.vp_content);
		tabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.pager_title_tab_strip);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.mb_live_float_tab_select,
				R.color.mb_live_float_tab_default);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.mb_live_float_tab_text));
		tabStrip.setTextSelectSize(DimenUtil.getDimen(getActivity(),
				R.dimen.mb_live_float_tab_text));
		float screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Example: a screen width of 1080 px gives an indicator padding of 216 px on the tab
		// strip.
		tabStrip.setIndicatorPadding((int) (screenWidth / 5));

		songRequestFragment = new PlaySongListFragment();
		playedFragment = new SongListFragment();
		// After a recreation the pager shows the pages the system restored, so those take the room
		// data and the typed songs.
		for (Fragment page : getChildFragmentManager().getFragments()) {
			if (page instanceof PlaySongListFragment) {
				songRequestFragment = page;
			} else if (page instanceof SongListFragment) {
				playedFragment = page;
			}
		}
		((PlaySongListFragment) songRequestFragment).setRoomInfo(level,
				nickname, roomId);
		((SongListFragment) playedFragment).setRid(roomId);
		songPager.setAdapter(new FragmentStatePagerAdapter(
				getChildFragmentManager()) {
			private final String[] titles = { "点歌", "已点" };

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			// Returns the held instances rather than new ones. Position 0 is the request page, and
			// every other position is the played list.
			@Override
			public Fragment getItem(int position) {
				Fragment f = songRequestFragment;
				switch (position) {
				case 0:
					f = songRequestFragment;
					break;
				default:
					f = playedFragment;
					break;
				}
				return f;
			}
		});

		inputView = view.findViewById(R.id.input_song_view);
		// Bound after setAdapter, so the strip attaches to a pager that already has its two titled
		// pages.
		tabStrip.setViewPager(songPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The song-name input only applies to the request page, so it is hidden on the
				// played tab.
				if (position == 0) {
					inputView.setVisibility(View.VISIBLE);
				} else {
					inputView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		songNameInput = (EditText) inputView
				.findViewById(R.id.et_input_songName);
		inputView.findViewById(R.id.btn_input_song_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Surrounding spaces are dropped; a blank entry is passed on as an empty
						// string.
						String songName = songNameInput.getText().toString()
								.trim();
						((PlaySongListFragment) songRequestFragment)
								.addSongByName(songName);
					}
				});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
