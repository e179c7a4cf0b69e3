/*
 * Feeds a list view of the anchors in a deluxe room, and first reorders the list so the anchors on
 * mic 0, 1 and 2 lead it. Each row binds one DeluxeRoomAnchorInfo through a recycled
 * AnchorViewHolder. It then builds a UserBase from that anchor and wires the row's gift and chat
 * buttons, which hand that user to the FaceHost's gift or chat panel. Both buttons need a
 * logged-in NineShowApplication.mUserBase; without one they open a login dialog instead.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class DeluxeAnchorAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views in the row view's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class AnchorViewHolder {
		CircularImageView avatar;
		TextView nickname;
		TextView micIndex;
		ImageView levelIcon;
		ImageView managerIcon;	// 房间管理者标记
		ImageView accountIcon;	// 账号图标
		TextView accountNum; // 账号
		LinearLayout menu;	// 操作菜单
		View line;
	}

	private FaceHost roomController;
	private Context context;
	/**
	 * This is the caller's list object itself, and the constructor and moveMicToTop reorder it in
	 * place, so the caller sees the new order too.
	 */
	private List<DeluxeRoomAnchorInfo> anchors;
	
	
	/**
	 * Order matters because each moveMicToTop call puts its anchor at index 0, so moving 2, then
	 * 1, then 0 leaves mic 0 first. For example, [A mic 5, B mic 1, C mic 0, D mic 2] becomes
	 * [D,A,B,C], then [B,D,A,C], then [C,B,D,A].
	 */
	public DeluxeAnchorAdapter(FaceHost roomController, List<DeluxeRoomAnchorInfo> anchors) {
		this.roomController = roomController;
		// getContext must return an Activity, because showToast casts it to one for the login
		// dialog.
		this.context = roomController.getContext();
		this.anchors = anchors;
		// 麦序0、1、2的主播提到前3位
		moveMicToTop(2);
		moveMicToTop(1);
		moveMicToTop(0);
	}
	
	@Override
	public int getCount() {
		return anchors != null ? anchors.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return anchors.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		final DeluxeRoomAnchorInfo info = anchors.get(i);
		
		AnchorViewHolder holder;
		if(view == null) {
			holder = new AnchorViewHolder();
			view = View.inflate(context, R.layout.ns_live_deluxe_anthor_listitem, null);
			holder.avatar = (CircularImageView) view.findViewById(R.id.iv_header);
			holder.nickname = (TextView) view.findViewById(R.id.anthor_nick_name);
			holder.micIndex = (TextView) view.findViewById(R.id.mic_index);
			holder.levelIcon = (ImageView) view.findViewById(R.id.iv_anthor_level);
			holder.managerIcon = (ImageView)view.findViewById(R.id.room_anthor_manager);
			holder.accountIcon = (ImageView)view.findViewById(R.id.room_user_account);
			holder.accountNum = (TextView) view.findViewById(R.id.room_user_account_num);
			holder.menu = (LinearLayout) view.findViewById(R.id.room_user_menu);
			holder.line = (View)view.findViewById(R.id.line);
			
			view.setTag(holder);
		} else {
			holder = (AnchorViewHolder)view.getTag();
		}

		// Cleared first because a recycled row may still show an earlier row's position number,
		// and the mic 0 to 2 badges carry no text.
		holder.micIndex.setText("");
		if("0".equals(info.getMic())){
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_01);
		}else if ("1".equals(info.getMic())) {
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_02);
		}else if ("2".equals(info.getMic())) {
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_03);
		} else {
			// Anchors not on mic 0, 1 or 2 show their one-based list position, so the item at
			// index 4 shows "5".
			holder.micIndex.setText(i+1+"");
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic);
		}
		// Both are reset to visible because a recycled row may have hidden them for a long account
		// id.
		holder.accountIcon.setVisibility(View.VISIBLE);
		holder.accountNum.setVisibility(View.VISIBLE);
		// Account ids of up to seven characters are shown, so "1234567" appears while "12345678"
		// hides both the icon and the number.
		if(info.getAccountid().length()<=7){
			holder.accountNum.setText(info.getAccountid());
		}else{
			holder.accountIcon.setVisibility(View.GONE);
			holder.accountNum.setVisibility(View.GONE);
		}
		holder.nickname.setText(info.getNickname());
		CommonUtils.setLevelIcon(info.getCredit(), holder.levelIcon);
		// isVisiable picks between the action menu and the divider line, and only one of them is
		// shown per row.
		if (!info.isVisiable()) {
			holder.menu.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		}else {
			holder.menu.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
		}
		
		holder.managerIcon.setVisibility(View.VISIBLE);
		// managerlevel is a numeric string, and a level of 0 or below hides the badge that was
		// made visible just above.
		if(Integer.valueOf(info.getManagerlevel()) <= 0){
			holder.managerIcon.setVisibility(View.GONE);
		}
		
		UserBase user = new UserBase();
		user.setAccountid(info.getAccountid());
		// A missing or empty os is sent as 0; any other value must parse as an int.
		user.setOs(TextUtils.isEmpty(info.getOs()) ? 0 : Integer.parseInt(info.getOs()));
		user.setUid(Long.valueOf(info.getUid()));
		user.setNickname(info.getNickname());
		
		// Listeners are bound on every call, not only on inflate, so a recycled row acts on the
		// user it currently shows.
		bindActions(holder, user);
		
		NineShowApplication.displayImage(holder.avatar, info.getHeadimage());
		
		return view;
	}
	
	public List<DeluxeRoomAnchorInfo> getAnchors() {
		return anchors;
	}
	
	/**
	 * 将指定麦序的主播移到列表首位
	 * @param mic 麦序
	 */
	public void moveMicToTop(int mic) {
		int targetIndex = -1;
		DeluxeRoomAnchorInfo target = null;
		for(int i = 0; i < anchors.size(); i ++) {
			// Matches the mic as a string, so mic 1 matches "1". Only the first anchor with that
			// mic is moved.
			if(anchors.get(i).getMic().equals(mic + "")) {
				target = anchors.get(i);
				targetIndex = i;
				break;
			}
		}
		// The list is left unchanged when no anchor has that mic.
		if(targetIndex >= 0) {
			anchors.remove(targetIndex);
			anchors.add(0, target);
		}
	}
	
	/**
	 * Looks up the two buttons inside the row's menu layout each time. The user captured by both
	 * listeners comes from the current getView call.
	 */
	private void bindActions(final AnchorViewHolder holder, final UserBase user) {
		LinearLayout sendGift = (LinearLayout) holder.menu.findViewById(R.id.view_send_gift);
		LinearLayout chat = (LinearLayout) holder.menu.findViewById(R.id.view_chat);
		
		sendGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user the tap only opens the login dialog with the gift
				// prompt.
				if(NineShowApplication.mUserBase == null) {
					showToast(NineShowApplication.applicationContext.getResources().getString(R.string.live_login_gift));
					return;
				}
				
				// The gift panel gets its target before it is shown, so it opens aimed at this
				// anchor.
				roomController.getGiftPanel().setTarget(user);
				roomController.setSelectedUser(user);
				roomController.getGiftPanel().show();
			}
		});
		
		chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NineShowApplication.mUserBase == null) {
					showToast(NineShowApplication.applicationContext.getResources().getString(R.string.live_login_audience));
					return;
				}
				
				// Marks the user as selected and sets the chat target before the panel and
				// keyboard appear, so typing starts addressed to this anchor.
				roomController.setSelectedUser(user);
				roomController.getChatPanel().setChatTarget(user);
				roomController.showChatPanel();
				roomController.showSoftInput();
			}
		});
	}
	
	/**
	 * Opens CommonUtils's login dialog with the given prompt. The context must be an Activity for
	 * the cast.
	 */
	private void showToast(String text) {
		CommonUtils.showLoginDialog((Activity)context, text);
	}
}
