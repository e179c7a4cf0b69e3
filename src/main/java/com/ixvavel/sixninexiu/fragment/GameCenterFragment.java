/*
 * Shows the games from GameCenterHelper's discovery data in a ListView, under a title bar whose
 * left button closes the activity. On first view creation it inflates the layout, fills the list
 * through the inner GameListAdapter, and passes each tapped row's Version to
 * GameCenterHelper.onClick. The versions field is the same list given to the adapter, so a tap's
 * position points to the row that was drawn. The root view is cached for reuse, and onDestroyView
 * detaches it from its parent.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.Version;

import java.util.List;

public class GameCenterFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private List<Version> versions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only the first call inflates the layout and loads the games; later calls reuse rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_discovery2,
					container, false);
			initTitleBar();
			listView = (ListView) rootView.findViewById(R.id.lv_discovery);
			loadGameList();
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initTitleBar() {
		((TextView)rootView.findViewById(R.id.title)).setText("游戏中心");
		rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the cached view from its old parent lets the next onCreateView attach it again.
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
		if (mViewGroup != null) {
			mViewGroup.removeView(rootView);
		}
	}

	private void loadGameList() {
		// With no host activity, or a null or empty list, the method returns before setting an
		// adapter, so the ListView stays empty and has no click listener.
		if(getActivity() == null){
			return;
		}
		versions = GameCenterHelper.getDiscoveryVersionListData();
		if(versions == null || versions.size() == 0){
			return;
		}
		listView.setAdapter(new GameListAdapter(getActivity(), versions));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches versions because the adapter takes its row count from
				// versions.size() on this same list.
				GameCenterHelper.onClick(getActivity(),versions.get(position), null);
			}
		});
	}

	/**
	 * Binds each Version to a row that shows an icon, a name and a description.
	 */
	class GameListAdapter extends BaseAdapter{

		private Context context;
		private List<Version> versions;

		public GameListAdapter(Context context, List<Version> versions) {
			this.context = context;
			this.versions = versions;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing an exception.
			return versions == null ? 0 : versions.size();
		}

		@Override
		public Object getItem(int position) {
			return versions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions; Version supplies no id of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their child views are cached in a ViewHolder tag; recycled
			// rows reuse that holder and skip the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.discovery_gamelist_item, parent, false);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_game_name);
				viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_game_desc);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Version version = versions.get(position);
			// Every field is set on each call, because a recycled row still shows the previous
			// game's icon and text.
			NineShowApplication.displayImage(viewHolder.icon, version.getIcon_url());
			viewHolder.name.setText(version.getGame_name());
			viewHolder.desc.setText(version.getGame_desc());
			return convertView;
		}
		class ViewHolder{
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}
}
