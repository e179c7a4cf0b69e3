/*
 * Shows a level explanation screen: a list with one row per level, each row holding a level icon,
 * a description and a coin amount taken from two string array resources. onCreateView inflates and
 * wires the view once, bindAdapter loads the arrays and attaches LevelAdapter, and onDestroyView
 * detaches the cached view so it can be reused.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class LevelExplainFragment extends Fragment{
	
	
	private View rootView;
	private String[] levelCoins;
	private String[] levelDescriptions;
	private ListView levelList;
	private View placeholderView;
	private TextView titleView;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(rootView == null){
			rootView = inflater.inflate(R.layout.level_explain_fragment_layout, container, false);
			levelList = (ListView) rootView.findViewById(R.id.listview_level);
			
			initViews(rootView);
			
			bindAdapter();
		}
		
		return rootView;
	}
	
	private void bindAdapter(){
		// Both arrays are read at the same position, so level_describe needs at least as many
		// entries as level_coin.
		levelCoins = getActivity().getResources().getStringArray(R.array.level_coin);
		levelDescriptions = getActivity().getResources().getStringArray(R.array.level_describe);
		
		levelList.setAdapter(new LevelAdapter());
	}
	
	private void initViews(View rootView){
		titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setText("等级说明");
		rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					getActivity().finish();
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
	}
	
	class LevelItemHolder{
		ImageView levelIcon;
		TextView levelIndex;
		TextView levelCoin;
	}
	
	class LevelAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count follows the coin array and is 0 before bindAdapter has loaded it.
			return levelCoins != null ? levelCoins.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelItemHolder holder = null;
			// Rows are inflated once and then reused, with LevelItemHolder kept in the view tag so
			// the child lookups run only for new rows.
			if(convertView == null){
				holder = new LevelItemHolder();
				convertView = View.inflate(getActivity(), R.layout.ns_level_explain_item, null);
				
				holder.levelIcon = (ImageView) convertView.findViewById(R.id.leve_icon);
				holder.levelIndex = (TextView) convertView.findViewById(R.id.leve_index);
				holder.levelCoin = (TextView) convertView.findViewById(R.id.leve_coin);
				
				convertView.setTag(holder);
			}else{
				holder = (LevelItemHolder) convertView.getTag();
			}
			
			// Levels are 1-based, so position 0 shows the icon for level "1".
			CommonUtils.setLevelIcon((position+1)+"", holder.levelIcon);
			holder.levelIndex.setText(levelDescriptions[position]);
			holder.levelCoin.setText(levelCoins[position]);
			
			return convertView;
		}
		
	}
}
