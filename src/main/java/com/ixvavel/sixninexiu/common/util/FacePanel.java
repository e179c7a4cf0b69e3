/*
 * Drives the emoji and phrase panel under a chat text field, with three tabs: common faces, VIP
 * faces and one page of preset phrases. At construction it builds every grid page up front and
 * wraps each tab's pages in its own pager adapter. Switching a tab swaps which adapter the shared
 * view pager shows and rebinds the page indicator to it. Picking a face inserts its parsed text at
 * the cursor, and the last grid cell deletes backwards. Picking a phrase goes to the host's sender
 * instead of the text field.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FaceGridAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.view.FaceViewPager;

import java.util.ArrayList;

public class FacePanel {

	private View rootView;

	private FaceViewPager faceViewPager;

	/**
	 * Singleton that supplies the face name list and turns face text into display spans for
	 * insertion.
	 */
	private AppInitHelper faceManager ;
	/**
	 * Indexed by the item id a face grid cell reports, so insertFace relies on the grid adapters
	 * and this array using the same numbering.
	 */
	private String[] faceNames;

	private CirclePageIndicator mIndicator;
	private Context context;
	private EditText editText;
	
	private TextView commonFaceTab;
	private TextView vipFaceTab;
	private TextView caitiaoFaceTab;
	
	View vipFaceIdentify;
	View commonFaceIdentify;
	View caitiaoFaceIdentify;

	private LinearLayout bugVipLayout;
	private TextView bugVipText;
		
	/**
	 * Filled once by buildFacePages and never rebuilt, so each adapter keeps the same page views
	 * for the panel's lifetime.
	 */
	ArrayList<View> commonPages = new ArrayList<View>();
	ArrayList<View> vipPages = new ArrayList<View>();
	ArrayList<View> caitiaoPages = new ArrayList<View>();
	
	private FacePagerAdapter commonFaceAdapter;
	private FacePagerAdapter vipFaceAdapter;
	private FacePagerAdapter caitiaoFaceAdapter;
	private FaceHost host;
	private boolean shown = false;
	
	private boolean showCaitiaoTab = true;
	
	/**
	 * Fields are assigned before initViews runs because initViews reads rootView, showCaitiaoTab
	 * and the face data.
	 */
	public FacePanel(FaceHost host,Context context, EditText editText,View rootView,boolean showCaitiaoTab) {
		this.context = context;
		this.editText = editText;
		this.host = host;
		faceManager = AppInitHelper.getInstance();
		faceNames = faceManager.getFaceNames();
		this.rootView = rootView;
		this.showCaitiaoTab = showCaitiaoTab;
		
		initViews();
	}

	private void initViews() {
		faceViewPager = (FaceViewPager) rootView.findViewById(R.id.live_room_face_viewpager);
		bugVipLayout = (LinearLayout) rootView.findViewById(R.id.ll_bug_vip);
		bugVipText = (TextView) rootView.findViewById(R.id.tv_bug_vip);

		mIndicator = (CirclePageIndicator)rootView.findViewById(R.id.live_room_face_viewpager_indicator);
		
		commonFaceTab = (TextView) rootView.findViewById(R.id.common_face);
		vipFaceTab = (TextView) rootView.findViewById(R.id.vip_face);
		caitiaoFaceTab = (TextView) rootView.findViewById(R.id.caitiao_face); 
		vipFaceIdentify =  rootView.findViewById(R.id.vip_face_identify);
		commonFaceIdentify = rootView.findViewById(R.id.common_face_identify);
		caitiaoFaceIdentify = rootView.findViewById(R.id.caitiao_face_identify);
		
		// Panel always opens on the common tab; pages must exist before selectTab so it can attach
		// an adapter.
		int selectIndex = 0;
		buildFacePages();

		selectTab(selectIndex);
        commonFaceTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
        vipFaceTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
        // When the flag is false the phrase tab gets no click listener, so users can't switch to
        // it, though its page is still built.
        if(showCaitiaoTab) {
	        caitiaoFaceTab.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectTab(2);
				}
			});
        }
				
		bugVipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On confirm, context is cast to MBLiveRoomActivity, so the panel must be hosted
				// by that activity for this path. The shop opens through SubPageActivity, which
				// gets the fragment class as an extra.
				CommonUtils.showConfirmDialog(context, "VIP表情,是否购买VIP?", AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
					@Override
					public void confirm(String data) {
						CommonUtils.closeDialog(context);
						//进入商城
						((MBLiveRoomActivity)context).isStopPlay=false;
						
						Intent intent = new Intent(context, SubPageActivity.class);
				        intent.putExtra("CLASSFRAMENT", ShopFragment.class);
				        context.startActivity(intent);
					}
					@Override
					public void cancle() {
					}
				});
			}
		});
	}
	
	/**
	 * Positions are 0 for common, 1 for VIP and 2 for phrases; any other value only rebinds the
	 * indicator.
	 */
	private void selectTab(int position){
		// The buy-VIP bar shows only on the VIP tab, when no user is logged in or the user's VIP
		// id is 0. The null check comes first for position 1, so a null user never reaches
		// getVipId.
		if(NineShowApplication.mUserBase==null&&position==1||position==1 && NineShowApplication.mUserBase.getVipId()==0){
			bugVipLayout.setVisibility(View.VISIBLE);
		}else{
			bugVipLayout.setVisibility(View.GONE);
		}
		if (position == 2) { // 彩条是1页 ,1排
			mIndicator.setVisibility(View.INVISIBLE);
		}else{
			mIndicator.setVisibility(View.VISIBLE);
		}
		
		
		if(position == 0) { //普通表情
			commonFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_select));
			commonFaceIdentify.setVisibility(View.VISIBLE);
			vipFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_default));
			vipFaceIdentify.setVisibility(View.INVISIBLE);
			caitiaoFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_default));
			caitiaoFaceIdentify.setVisibility(View.INVISIBLE);
		}
		else if(position == 1) { //vip表情
			commonFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_default));
			commonFaceIdentify.setVisibility(View.INVISIBLE);
			vipFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_select));
			vipFaceIdentify.setVisibility(View.VISIBLE);
			caitiaoFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_default));
			caitiaoFaceIdentify.setVisibility(View.INVISIBLE);
		}
		else if(position == 2) {  //彩条
			commonFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_default));
			commonFaceIdentify.setVisibility(View.INVISIBLE);
			vipFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_default));
			vipFaceIdentify.setVisibility(View.INVISIBLE);
			caitiaoFaceTab.setTextColor(context.getResources().getColor(R.color.mb_face_pancel_tab_select));
			caitiaoFaceIdentify.setVisibility(View.VISIBLE);
		}
		
		// The indicator visibility is set again here alongside the adapter swap, so the final
		// state follows the tab whose adapter was attached.
		if(position == 0 && commonFaceAdapter != null){
			faceViewPager.setAdapter(commonFaceAdapter);
			mIndicator.setVisibility(View.VISIBLE);
		}else if(position == 1 && vipFaceAdapter != null) {  
			faceViewPager.setAdapter(vipFaceAdapter);
			mIndicator.setVisibility(View.VISIBLE);
		}else if(position == 2 && caitiaoFaceAdapter != null) {
			faceViewPager.setAdapter(caitiaoFaceAdapter);
			mIndicator.setVisibility(View.INVISIBLE);
		}
		

		// Rebinds the indicator after each adapter swap so its dot count matches the pages now
		// shown.
		mIndicator.setViewPager(faceViewPager);

	}
	
	/**
	 * Builds every page of all three tabs at once, then wraps each list in its own pager adapter.
	 */
	private void buildFacePages(){
		
		int faceCount = ApiConstants.faceResIds2.length;
		// Rounds the face count up to a whole number of 20-slot pages. For example, 45 faces
		// becomes 60, which gives 3 pages, and the last page is left partly empty.
		if (faceCount % 20 > 0)  faceCount += (20 - faceCount % 20);
		{
		int pageSize = faceCount / 20;
		for (int i = 0; i < pageSize; i++) {
			
			// Each grid adapter gets its page index and a false flag, which marks this as a
			// common-face page. The adapter maps cells to face ids itself.
			FaceGridAdapter pageAdapter = new FaceGridAdapter(context, i, false);
			
			GridView view = (GridView) View.inflate(context,
					R.layout.live_room_face_gridview, null);
			
			view.setAdapter(pageAdapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the last cell of each page is the delete button
					if (position == parent.getAdapter().getCount() - 1) {
						deleteFace();
					} else {
						long face = parent.getAdapter().getItemId(position);
						insertFace((int) face);
					}
				}
			});
			commonPages.add(view);
		}
		}
		
		int faceCount2 = ApiConstants.faceResIds3.length;
		// VIP pages are counted in 21-slot units instead. For example, 50 faces rounds up to 63,
		// giving 3 pages.
		if (faceCount2 % 21 > 0)  faceCount2 += (21 - faceCount2 % 21);
		{
		int pageSize = faceCount2 / 21;
		for (int i = 0; i < pageSize; i++) {
			
			FaceGridAdapter pageAdapter = new FaceGridAdapter(context, i, true);
			GridView view = (GridView) View.inflate(context,R.layout.live_room_face_gridview, null);
			
			view.setAdapter(pageAdapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks on VIP pages do nothing unless a user is logged in with a VIP id of
					// at least 1. Delete is blocked too, and the buy bar from selectTab is the
					// only prompt.
					if (NineShowApplication.mUserBase!=null && NineShowApplication.mUserBase.getVipId()>=1) {
						if (position == parent.getAdapter().getCount() - 1) {
							deleteFace();
						} else {
							long face = parent.getAdapter().getItemId(position);
							insertFace((int) face);
						}
					}
				}
			});
			vipPages.add(view);
		}

		}
		
		{
			GridView view = (GridView) View.inflate(context,
					R.layout.live_room_caitiao_gridview, null);
			view.setAdapter(new CaitiaoAdapter());
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A guest gets the login dialog, and context is cast to Activity for it. A
					// logged-in user's tapped position, which indexes CaitiaoAdapter's phrases,
					// goes to the host's sender along with the negation of isChatMode.
					if(NineShowApplication.mUserBase==null){
						CommonUtils.showLoginDialog((Activity)context, NineShowApplication.applicationContext.getResources().getString(R.string.live_login_audience));		
					}else{
						if(host.getCaitiaoSender()!=null) {
							host.getCaitiaoSender().sendCaitiao(position, !host.isChatMode());
						}
					}
					
				}
			});
			caitiaoPages.add(view);
		}
		
		commonFaceAdapter = new FacePagerAdapter(commonPages);
		vipFaceAdapter = new FacePagerAdapter(vipPages);
		caitiaoFaceAdapter = new FacePagerAdapter(caitiaoPages);
	}

	/**
	 * Appends a trailing space after the face name. deleteFace looks for that "] " pair to
	 * recognise a whole tag.
	 */
	private void insertFace(int face){
			
			Editable edit = editText.getText();
			int pos = editText.getSelectionStart();

			edit.insert(pos, faceManager.parseFaceText(faceNames[face] + " "));
	}
	
	// deletes a whole "[name] " face tag before the cursor, otherwise a single character
	private void deleteFace(){
		int start = editText.getSelectionStart();
		if(start > 0){
			
			String strContent = editText.getText().toString();
			// Guards the substring calls below. A positive cursor on empty text leaves the method
			// with nothing deleted.
			if (TextUtils.isEmpty(strContent)) {
				return;
			}
			
			strContent = strContent.substring(0, start);
			int lockStart = strContent.lastIndexOf("[");
			// lastIndexOf gives -1 when there is no "] ", so adding 2 makes 1. The next test
			// treats that value as "no tag end".
			int lockEnd = strContent.lastIndexOf("] ")+2;
			
			// With no "[" or no "] " before the cursor, this branch removes exactly the one
			// character before it.
			if(lockStart == -1 || lockEnd ==1){
				strContent= strContent.substring(0, strContent.length()-1);
				editText.getEditableText().delete(strContent.length() ,start);
				
				return;
			} else if (lockEnd < start) {
				editText.getEditableText().delete(start - 1, start);

			} else {
				editText.getEditableText().delete(lockStart ,start);
			}
		}
		
	}

	
	public boolean isShown() {
		return shown;
	}
	
	
	/**
	 * Feeds the single phrase page. Item ids equal positions, and the click handler sends that
	 * position as the phrase index.
	 */
	class CaitiaoAdapter extends BaseAdapter{
		
		String []phrases = {"冒个泡","真好听","加油!加油","红心","太感动了","太强悍了","你真棒","啪啪啪","赞赞赞"};
	
		@Override
		public int getCount() {
			return phrases.length;
		}

		@Override
		public Object getItem(int position) {
			return phrases[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycles row views: the holder is created once per inflated row and kept as its tag,
			// so later bindings skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.ns_live_caitiao_item, null);
				viewHolder.typeName = (TextView)convertView
						.findViewById(R.id.type_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.typeName.setText(phrases[position]);
		
			return convertView;
		}

		private final class ViewHolder {
			public TextView typeName;
		}
	}

}
