/*
 * Feeds a list view of deluxe-room anchors whose rows carry a follow button labelled from each
 * anchor's isfollow flag. When a logged-in user taps an anchor flagged "1", the request goes
 * through CommonUtils.changeFollow. Any other flag goes through toggleFollow, which sends a signed
 * GET to the follow endpoint. Either path flips the anchor's flag only on a 200 reply, then calls
 * notifyDataSetChanged so the button label is redrawn. The loading dialog in progressDialog is
 * created for the first toggleFollow request and reused for later ones.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 豪华房主播列表适配器，带关注按钮
 */
public class DeluxeRoomFollowAdapter extends BaseAdapter {
	
	/**
	 * Caches the row's views in its tag, so recycled rows skip the lookups.
	 */
	class FollowViewHolder {
		CircularImageView avatar;
		TextView nickname;
		TextView micIndex;
		ImageView levelIcon;
		ImageView managerIcon;	// 房间管理者标记
		Button followButton;	// 关注按钮
	}
	
	/**
	 * Shared by every toggleFollow request: the first onStart creates it, later ones show it
	 * again, and onSuccess or onFailure dismiss it.
	 */
	protected Dialog progressDialog;
	private Context context;
	/**
	 * The empty list is replaced by the constructor's argument, which may be null, in which case
	 * getCount reports zero.
	 */
	private List<DeluxeRoomAnchorInfo> anchors = new ArrayList<DeluxeRoomAnchorInfo>();

	public DeluxeRoomFollowAdapter(Context context, List<DeluxeRoomAnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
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
	public View getView(int i, View view, ViewGroup viewgroup) {
		final DeluxeRoomAnchorInfo info = anchors.get(i);
				
		FollowViewHolder holder;
		if(view == null) {
			holder = new FollowViewHolder();
			view = View.inflate(context, R.layout.ns_live_deluxeroom_anthor_listitem, null);
			holder.avatar = (CircularImageView) view.findViewById(R.id.iv_header);
			holder.nickname = (TextView) view.findViewById(R.id.anthor_nick_name);
			holder.micIndex = (TextView) view.findViewById(R.id.mic_index);
			holder.levelIcon = (ImageView) view.findViewById(R.id.iv_anthor_level);
			holder.managerIcon = (ImageView)view.findViewById(R.id.room_anthor_manager);
			holder.followButton = (Button)view.findViewById(R.id.ns_live_subscribe_btn);
			
			view.setTag(holder);
		} else {
			holder = (FollowViewHolder) view.getTag();
		}

		// Only the badge background changes with the mic, and no position text is set here.
		if("0".equals(info.getMic())){
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_01);
		}else if ("1".equals(info.getMic())) {
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_02);
		}else if ("2".equals(info.getMic())) {
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_03);
		}else {
			holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic);
		}
		holder.nickname.setText(info.getNickname());
		CommonUtils.setLevelIcon(info.getCredit(), holder.levelIcon);
		
		// Only "0" reads as not followed, so any other value, null included, labels the button as
		// unfollow.
		holder.followButton.setText("0".equals(info.getIsfollow()) ? "关注" : "取消关注");
		// A new listener is set on each bind so it captures this row's info.
		holder.followButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user the tap only shows a login prompt and sends nothing.
				if(NineShowApplication.mUserBase == null) {
					ToastUtil.show(context, "请先登录");
					return;
				}
				// A followed anchor goes through CommonUtils.changeFollow with its is_love value
				// and true. The callback below then resets both isfollow and is_love.
				if("1".equals(info.getIsfollow())) {		// 已经关注
				
					CommonUtils.changeFollow(context, info.getIs_love(), info.getUid(), NineShowApplication.mUserBase.getToken(), true, new CommonUtils.FollowCallback() {
						
						@Override
						public void onResult(BaseResultInfo result) {
							
							// A null result leaves the row unchanged and shows nothing.
							if(result != null) {
								if(result.getCode() == 200) {
									// On 200 the flags become "0" and 0 and the list redraws, so
									// the button reads 关注 again.
									info.setIsfollow("0");
									info.setIs_love(0);
									DeluxeRoomFollowAdapter.this.notifyDataSetChanged();
									ToastUtil.show(context, "操作成功！");
								}else if(result.getCode() == 4403){
									ToastUtil.show(context, "不是主播，无法关注！");								
								}else{
									String msg = result.getMessage();
									// Falls back to the code when the server sends no message, so
									// code 500 shows 操作失败！ 错误码 = 500.
									if(TextUtils.isEmpty(msg)){
										msg = "操作失败！ 错误码 = " + result.getCode();
									}
									ToastUtil.show(context, msg);
								}						
							}
						}
					});
					
				} else {
					// Every flag other than "1" lands here, so a null flag reaches toggleFollow
					// and is sent with identify 2.
					toggleFollow(info, NineShowApplication.mUserBase.getToken());
				}
			}
			
		});
		
		holder.managerIcon.setVisibility(View.VISIBLE);
		if(Integer.valueOf(info.getManagerlevel()) <= 0){
			holder.managerIcon.setVisibility(View.GONE);
		}
		
		NineShowApplication.displayImage(holder.avatar, info.getHeadimage());
		return view;
	}
	
	/**
	 * 切换关注状态
	 * @param anchor  要操作的主播
	 * @param token   自己的token
	 */
	public void toggleFollow(final DeluxeRoomAnchorInfo anchor, String token){
	
		// Builds a new client for each call. The request is a GET that carries followuid, identify
		// and token.
		SignedHttpClient client = new SignedHttpClient();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("followuid", anchor.getUid());
		// identify is 1 when the anchor is not followed ("0") and 2 otherwise, so the same call
		// either follows or unfollows.
		params.put("identify", "0".equals(anchor.getIsfollow()) ? 1 : 2);
		params.put("token", token);
		
		client.get("https://api.live.example/user/subscribeFollow", params, new BaseJsonHttpResponseHandler<BaseResultInfo>(){

			@Override
			public void onStart() {
				super.onStart();
				// Reuses the dialog from an earlier request instead of building another one.
				if(progressDialog!=null){
					progressDialog.show();
				}else{
					progressDialog = CommonUtils.createLoadingDialog(context, "操作中……", false);
					progressDialog.show();
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				Gson gson=new GsonBuilder().create();
				BaseResultInfo mResultInfo = null;
				// Malformed JSON is logged and yields null, which onSuccess treats as no response,
				// so nothing is shown.
				try {
					mResultInfo = gson.fromJson(rawJsonData,
							BaseResultInfo.class);
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
				}
				return mResultInfo;
			
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseResultInfo response) {

				// The dialog is dismissed before the reply is read, whatever its code.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(response != null){
					if(response.getCode()==200){
						// Flips the flag by the same test that chose identify: "0" becomes "1",
						// and anything else becomes "0".
						anchor.setIsfollow("0".equals(anchor.getIsfollow()) ? "1" : "0");
						DeluxeRoomFollowAdapter.this.notifyDataSetChanged();
						ToastUtil.show(context, "操作成功！");
					}else if(response.getCode() == 4403){
						ToastUtil.show(context, "不是主播，无法关注！");								
					}else{
						String msg = response.getMessage();
						if(TextUtils.isEmpty(msg)){
							msg = "操作失败！ 错误码 = " + response.getCode();
						}
						ToastUtil.show(context, msg);
					}						
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {

				// Every failure dismisses the dialog and shows the same timeout message, whatever
				// statusCode is.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.show(context, "网络连接超时，请重试");
			
			}	
		});
	
	}
	
}
