/*
 * Shows the family management screen: rows that each open a sub-page in SubPageActivity, a dot
 * flagging pending join applications, and a button that either leaves or dissolves the family.
 * onCreateView binds the views. onActivityCreated then reads the mtype, fid and id arguments and
 * hides rows or relabels the button by member type. onResume re-enables the rows and polls the
 * application list. Each row disables itself when it launches a page, so a second tap cannot open
 * it twice, and onResume turns it back on. Leave and dissolve requests run only after a confirm
 * dialog and share one loading-dialog field.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyHonor;
import com.ixvavel.sixninexiu.bean.FamilyManagerResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyManagerFragment2 extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "FamilyManagerFragment";
	private TextView titleView, rightTextView;
	private ImageView familyAuditDot;
	private RelativeLayout auditLayout, noticeLayout, posterLayout, introduceLayout, managerLayout, memberTitleLayout;
	private LinearLayout exitFamilyLayout;
	private TextView dissolveView;// 解散、退出家族
	/**
	 * Family id from the fid argument; sent as fid in every request and passed to each sub-page.
	 */
	private String familyId;
	/**
	 * Shared by bindBackButton, leaveFamily and signOutFamily; each request replaces it with a new
	 * dialog, so the handlers dismiss whichever dialog was created last.
	 */
	private Dialog loadingDialog;
	/**
	 * Taken from the id argument and sent only by signOutFamily.
	 */
	private String userId;
	/**
	 * Created in getBroadcastManager, so refreshApplyDot, leaveFamily and signOutFamily rely on
	 * onActivityCreated having run; bindBackButton builds its own client.
	 */
	private SignedHttpClient httpClient;
	
	/**
	 * Member type parsed from mtype; 4 and 5 take the leave path, any other value the dissolve
	 * path, and 4 also hides four editing rows.
	 */
	private int memberType;
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_manager_layout, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views bound there already exist when their visibility
		// and text are set from the arguments.
		getBroadcastManager();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Rows are disabled when they launch a sub-page; returning here re-enables all six.
		auditLayout.setEnabled(true);
		noticeLayout.setEnabled(true);
		posterLayout.setEnabled(true);
		introduceLayout.setEnabled(true);
		managerLayout.setEnabled(true);
		memberTitleLayout.setEnabled(true);
		// When this static flag on FamilyMemberFragment is raised, memberType becomes 5, so later
		// taps on the button take the leave path; lowering the flag makes it apply only once.
		if(FamilyMemberFragment.resetMtypeOnResume)
		{
			memberType = 5;
			FamilyMemberFragment.resetMtypeOnResume = false;
		}
		// Polled on every resume so the dot is refreshed each time this screen returns to the
		// foreground.
		refreshApplyDot();
		if (memberTitleLayout.isEnabled()) {
		} else {
			memberTitleLayout.setEnabled(true);
		}
	}

	private void getBroadcastManager() {
		httpClient = new SignedHttpClient();
		Bundle bundle = getArguments();
		// Integer.parseInt throws if mtype is missing or not a decimal integer, so the caller must
		// supply it.
		memberType = Integer.parseInt(bundle.getString("mtype"));
		familyId = bundle.getString("fid");
		userId = bundle.getString("id");
		// Example: mtype "4" hides the notice, poster, introduce and member-title rows and labels
		// the button as leave; "5" only relabels; any other value leaves the text as the layout
		// sets it.
		if (memberType == 4) {
			noticeLayout.setVisibility(View.GONE);
			posterLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			memberTitleLayout.setVisibility(View.GONE);
			dissolveView.setText("退出家族");
		} else if (memberType == 5) {
			dissolveView.setText("退出家族");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		bindViews(mView);
		return mView;
	}

	private void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.family_manager);
		rightTextView = (TextView) view.findViewById(R.id.right_tv);
		// The title bar's right-hand text is not used on this screen.
		rightTextView.setVisibility(View.GONE);
		auditLayout = (RelativeLayout) view.findViewById(R.id.audit);
		CommonUtils.applyTouchFeedback(auditLayout);
		auditLayout.setOnClickListener(this);
		noticeLayout = (RelativeLayout) view.findViewById(R.id.notice);
		CommonUtils.applyTouchFeedback(noticeLayout);
		noticeLayout.setOnClickListener(this);
		posterLayout = (RelativeLayout) view.findViewById(R.id.poster);
		CommonUtils.applyTouchFeedback(posterLayout);
		posterLayout.setOnClickListener(this);
		introduceLayout = (RelativeLayout) view.findViewById(R.id.introduce);
		CommonUtils.applyTouchFeedback(introduceLayout);
		introduceLayout.setOnClickListener(this);
		managerLayout = (RelativeLayout) view.findViewById(R.id.manager);
		CommonUtils.applyTouchFeedback(managerLayout);
		managerLayout.setOnClickListener(this);
		memberTitleLayout = (RelativeLayout) view
				.findViewById(R.id.member_title);
		CommonUtils.applyTouchFeedback(memberTitleLayout);
		memberTitleLayout.setOnClickListener(this);
		exitFamilyLayout = (LinearLayout) view.findViewById(R.id.exit_family);
		dissolveView = (TextView) view.findViewById(R.id.dissolve);
		CommonUtils.applyTouchFeedback(dissolveView);
		dissolveView.setOnClickListener(this);
		familyAuditDot = (ImageView) view.findViewById(R.id.family_audit_dot);
	}
	
	//判断是否有人申请加入家族
	private void refreshApplyDot(){
		// The token rides in the URL query while fid and per_page go in the POST body.
		String httpUrl = "https://api.liveshow.example/family/familyManage/applyLists?token="
				+ NineShowApplication.mUserBase.getToken();
		RequestParams params = new RequestParams();
		params.put("fid", familyId);
		// Only whether the returned data list is empty is read from the reply.
		params.put("per_page", "0");
		httpClient.post(httpUrl, params, new BaseJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, Object response) {
				onFailureResult(statusCode, headers, throwable, rawJsonData, (FamilyManagerResult)response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					Object response) {
				onSuccessResult(statusCode, headers, rawJsonResponse, (FamilyManagerResult)response);
			}
			
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseResult(rawJsonData, isFailure);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			// An empty body or any Gson failure yields null instead of throwing, and the success
			// handler then ignores it.
			protected FamilyManagerResult parseResult(String rawJsonData, boolean isFailure){
				FamilyManagerResult result = null;
				try {
					Gson gson = new Gson();
					if(!TextUtils.isEmpty(rawJsonData)){
						result = gson.fromJson(rawJsonData, FamilyManagerResult.class);
					}
				} catch (Exception e) {
				}
				return result;
			}

			public void onSuccessResult(int statusCode, Header[] headers, String rawJsonResponse,FamilyManagerResult response) {
				// A null result leaves the dot as it was; a data list of any non-zero size shows
				// it, and an empty one hides it.
				if (response != null) {
					if (response.getData().size() != 0) {
						familyAuditDot.setVisibility(View.VISIBLE);
					} else {
						familyAuditDot.setVisibility(View.GONE);
					}
				}
			}

			public void onFailureResult(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyManagerResult response) {
				// The dot is left unchanged on failure; only a toast is shown.
				CommonUtils.showToast("网络连接超时，请重试");
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The audit row opens FamilyManagerFragment with the current type and family id; no user
		// id is passed.
		case R.id.audit:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyManagerFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("mtype", String.valueOf(memberType));
				bundle.putString("fid", familyId);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
				auditLayout.setEnabled(false);
			}
			break;
		case R.id.notice:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyEditFragment.class);
				Bundle bundle = new Bundle();
				// Notice, poster and introduce all open FamilyEditFragment and are told apart by
				// type "1", "2" and "3".
				bundle.putString("type", "1");
				bundle.putString("fid", familyId);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
				noticeLayout.setEnabled(false);
			}
			break;
		case R.id.poster:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyEditFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				bundle.putString("fid", familyId);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
				posterLayout.setEnabled(false);
			}
			break;
		case R.id.introduce:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyEditFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "3");
				bundle.putString("fid", familyId);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
				introduceLayout.setEnabled(false);
			}
			break;
		case R.id.manager:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyMemberFragment.class);
				Bundle bundle = new Bundle();
				// The member type goes over as a string, matching the mtype argument this fragment
				// itself parses.
				bundle.putString("mtype", "" + memberType);
				bundle.putString("fid", familyId);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
				managerLayout.setEnabled(false);
			}
			break;
		case R.id.member_title:
			// Member titles need the honor data first, so this case fetches it before navigating.
			bindBackButton();
			break;
		case R.id.dissolve:
			// Uses the same 4-or-5 test as getBroadcastManager, so the prompt matches the button's
			// label.
			if (memberType == 4 || memberType == 5) {
				showConfirm("您确定要退出家族吗?");
			} else {
				Log.i(TAG , "解散家族对话框");
				showConfirm("您确定要解散家族吗?");
			}
			break;
		}
	}

	protected void bindBackButton() {
		// Disabled before the request so repeated taps cannot start a second fetch; failure
		// re-enables it, while a 200 leaves it off until onResume.
		memberTitleLayout.setEnabled(false);
		loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...",
				true);
		loadingDialog.show();
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		String httpUrl = "https://api.liveshow.example/family/familyManage/honorList?token=" + NineShowApplication.mUserBase.getToken();
		params.put("fid", "" + familyId);
		client.post(httpUrl, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String result) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						FamilyHonor familyHonor = new FamilyHonor();
						// optInt returns 0 when code is absent, which falls through to the generic
						// error toast.
						int code = jsonObject.optInt("code");
						if (code == 200) {
							JSONObject data = jsonObject.optJSONObject("data");
							familyHonor.setNow(data.optString("now"));
							familyHonor
									.setModify(data.optBoolean("isModify"));
							JSONObject honor = data
									.optJSONObject("familyHonor");
							// Without a saved honor record or its family_id, only the family id is
							// filled in, and l1 to l6 keep FamilyHonor's defaults.
							if (honor != null && honor.has("family_id")) {
								familyHonor.setFamily_id(honor.optString("family_id"));
								familyHonor.setL6(honor.optString("l6"));
								familyHonor.setL5(honor.optString("l5"));
								familyHonor.setL4(honor.optString("l4"));
								familyHonor.setL3(honor.optString("l3"));
								familyHonor.setL2(honor.optString("l2"));
								familyHonor.setL1(honor.optString("l1"));
							} else {
								familyHonor.setFamily_id(familyId);
							}
							if (getActivity() != null) {
								Intent intent = new Intent(getActivity(), SubPageActivity.class);
								intent.putExtra("CLASSFRAMENT", MemberTitleFragment.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("familyHonor",
										familyHonor);
								intent.putExtra("familyHonorBundle", bundle);
								getActivity().startActivity(intent);
								memberTitleLayout.setEnabled(false);
							}
						} else if (code == 411){
							// Code 411 gets its own toast saying the user lacks permission to set
							// titles.
							ToastUtil.show(getActivity(), "亲,您没有设置权限！");
						} else {
							ToastUtil.show(getActivity(), "操作异常！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// Re-enabled here so the user can retry after a network failure.
				memberTitleLayout.setEnabled(true);
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});

	}

	private void leaveFamily(){
		RequestParams param = new RequestParams();
		param.put("fid", familyId);
		// The token goes in the query parameters of this GET, unlike the POST calls that append it
		// to the URL by hand.
		param.put("token", NineShowApplication.mUserBase.getToken());
		httpClient.get("https://api.liveshow.example/family/family/leavefamily", param, new TextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created only when the request starts, so the success and failure
				// handlers dismiss this instance.
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...",
						true);
				loadingDialog.show();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						int code = obj.optInt("code");
						if (code == 200) {
							// Only code 200 counts as success; any other code, including a missing
							// one, reports failure, and a body that is not JSON shows nothing at
							// all.
							CommonUtils.showToast("退出家族成功");
						} else {
							CommonUtils.showToast("退出家族失败");
						}
					}
				} catch (Exception e) {}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				loadingDialog.dismiss();
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}
	
	// 解散家族还是退出家族
	private void showConfirm(String msg) {
		CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", msg, AppConstants.DIALOG_TYPE_CONFIRM,
				false, new CommonUtils.ConfirmCallback() {

					@Override
					public void confirm(String password2) {
						Log.i("onClick", "confirm1");
						//解散 or 退出
						if (NineShowApplication.mUserBase != null) {
							// Same rule as onClick: types 4 and 5 leave, every other type asks to
							// dissolve.
							if (memberType == 4 || memberType == 5) {
								leaveFamily();
							} else {
								signOutFamily();
							}
						} else {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							getActivity().startActivity(intent);
						}
					}

					@Override
					public void cancle() {

					}
				});
	}

	private void signOutFamily() {
		RequestParams param = new RequestParams();
		String httpUrl = "https://api.liveshow.example/family/familyManage/signoutFamily?token=" + NineShowApplication.mUserBase.getToken();
		param.put("fid", familyId);
		// Unlike leaveFamily, this request also carries the user id from the id argument.
		param.put("id", userId);
		Log.i(TAG, "解散家族id" + userId);
		httpClient.post(httpUrl, param, new TextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...",
						true);
				loadingDialog.show();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				Log.i(TAG, "responseString" + responseString);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (responseString != null) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						int code = jsonObject.optInt("code");
						// 200 means the dissolve request was filed for approval and 6016 that one
						// is already pending; any other code is reported as awaiting member
						// confirmation rather than as an error.
						if (code == 200) {
							CommonUtils.showToast("解散家族申请成功，请等待审批");
						} else if (code == 6016) {
							CommonUtils.showToast("已提交过申请，请等待审批!");
						} else {
							CommonUtils.showToast("正在申请中,等待家族成员的确认！");
						}
					} catch (Exception e) {
						CommonUtils.showToast("申请失败");
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				loadingDialog.dismiss();
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}
}
