/*
 * Full-screen song page with a title bar and two tabs, song request and played songs, in a
 * ViewPager. onActivityCreated reads level, nickname and room id from the arguments, and initViews
 * passes them to both pages before the adapter is set. The left title button finishes the
 * activity. The right button opens the request page's add-song dialog through onClick and is shown
 * only while the first tab is selected. setFloatVisibility depends on initViews having run,
 * because floatLayout is assigned there.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

/**
 * 
 * 点歌
 * 
 */

@SuppressLint("SimpleDateFormat")
public class SongTabsFragment extends ReceiverFragment implements View.OnClickListener {
	
	private View floatLayout;
	
	private Fragment songPickFragment;
	private Fragment playedFragment;
	private int level;
	private String nickname = "";
	private String roomId;
	private TextView titleView;
	private ImageView leftButton, rightButton;
	private ViewPager songPager;
	private PagerSlidingTabStrip tabStrip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.ns_song_layout, container, false);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be set before this fragment is shown; a missing LEVEL becomes -1.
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
		
		rightButton = (ImageView) view.findViewById(R.id.right_btn);
		leftButton = (ImageView) view.findViewById(R.id.left_btn);
		titleView = (TextView)view.findViewById(R.id.title);
		
		titleView.setText("点歌");
		rightButton.setVisibility(View.VISIBLE);
		// Shows the shadow line under the title bar.
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.tab_song);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The tap finishes only when getActivity() returns non-null; otherwise it does nothing.
				if(getActivity()!=null){
					getActivity().finish();
				}
			}
		});
		
		floatLayout = view.findViewById(R.id.float_layout);
		
		songPager = (ViewPager) view.findViewById(R.id.songviewpager);
		tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.ns_song_tab);
		tabStrip.setShouldExpand(true);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.text_color_navigate);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.livehall_tab_textsize));
		float screenWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		// Example: a screen width of 1080 px gives an indicator padding of 108 px.
		tabStrip.setIndicatorPadding((int) (screenWidth / 10));
		
		songPickFragment = new SongRequestFragment();
		playedFragment = new PlayedSongListFragment();
		// After a recreation the pager shows the pages the system restored, so those take the room
		// data and the typed songs.
		for (Fragment page : getChildFragmentManager().getFragments()) {
			if (page instanceof SongRequestFragment) {
				songPickFragment = page;
			} else if (page instanceof PlayedSongListFragment) {
				playedFragment = page;
			}
		}
		((SongRequestFragment)songPickFragment).setRoomInfo(level, nickname, roomId);
		((PlayedSongListFragment)playedFragment).setRoomId(roomId);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The right button only acts on the request page, so it is hidden on the played
				// tab.
				if(position == 0){
					rightButton.setVisibility(View.VISIBLE);
				}else{
					rightButton.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		songPager.setAdapter(new FragmentStatePagerAdapter(
				getChildFragmentManager()) {
			private final String[] titles = { "点歌", "已点歌" };
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
			@Override
			public int getCount() {
				return titles.length;
			}
			@Override
			public Fragment getItem(int position) {
				// Position 0 is the request page; any other position returns the played list.
				Fragment f = songPickFragment;
				switch (position) {
				case 0:
					f = songPickFragment;
					break;
				default:
					f = playedFragment;
					break;
				}
				return f;
			}
		});
		tabStrip.setViewPager(songPager);
		
		// Looks up the same right_btn as rightButton and routes its clicks to this class's
		// onClick.
		view.findViewById(R.id.right_btn).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.right_btn:
				((SongRequestFragment)songPickFragment).showAddSongDialog();
				break;
			default:
		}
	}
	/**
	 * Callers can show or hide the float layout; initViews must have run first, or floatLayout is
	 * still null.
	 */
	public void setFloatVisibility(int visibility) {
		floatLayout.setVisibility(visibility);
	}
}
