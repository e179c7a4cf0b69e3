/*
 * Lists pending requests to join a family and lets a manager refuse or accept each one through
 * signed POST requests. Refusing posts at once. Accepting posts at once with type 1 when auditType
 * is 4; otherwise it opens a title dialog whose chosen row index maps through gradeValues to the
 * type that is sent. The fields selectedGrade and dialogItems carry the dialog's state between its
 * row clicks and its confirm button. A server reply that parses removes the request from auditList
 * and redraws, while network failures and unparseable replies leave it listed.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyAuditDialogBean;
import com.ixvavel.sixninexiu.bean.FamilyManagerAuditData;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FamilyManagerAuditAdapter extends BaseAdapter {
	/**
	 * Created in onStart of each request and dismissed in onSuccess or onFailure; with one field,
	 * a later request replaces the reference held for an earlier one.
	 */
	private Dialog loadingDialog;
	private String pendingText;
	private List<FamilyManagerAuditData> auditList;
	private List<FamilyAuditDialogBean> dialogItems;
	/**
	 * These action codes choose the endpoint and parameters in postAuditAction and the toast shown
	 * on success; accept and set-role post the same parameters to the same endpoint.
	 */
	private int ACTION_REFUSE = 1;
	private int ACTION_ACCEPT = 2;
	private int ACTION_SET_ROLE = 3;
	/**
	 * Row index chosen in the title dialog; 9 marks that no row was tapped and is reset on every
	 * dialog open.
	 */
	private int selectedGrade = 9;
	private Context context;
	private String familyId;
	/**
	 * 4 accepts without a dialog; 5 and 6 raise the title value above which dialog rows are greyed
	 * and blocked.
	 */
	private int auditType;
	private String[] gradeNames;
	private List<Integer> gradeValues;
	private static final String TAG = "FamilyManagerAuditAdapter";

	public FamilyManagerAuditAdapter(Context context,
			List<FamilyManagerAuditData> auditList, int auditType,
			String familyId) {
		super();
		this.context = context;
		this.auditList = auditList;
		this.auditType = auditType;
		this.familyId = familyId;

		gradeNames = this.context.getResources().getStringArray(
				R.array.grade_select);
		dialogItems = new ArrayList<FamilyAuditDialogBean>();
		gradeValues = new ArrayList<Integer>();
		// gradeValues is the reverse of 1..n for n grade names, so dialog row k maps to value n-k;
		// for example, if n were 7, row 5 would post type 2.
		for (int i = gradeNames.length; i > 0; i--) {
			gradeValues.add(i);
		}
	}

	/**
	 * Does nothing when the list is null; otherwise appends in place and redraws.
	 */
	public void addAuditData(List<FamilyManagerAuditData> items) {
		if (auditList != null) {
			auditList.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return auditList != null ? auditList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return auditList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class AuditItemHolder {
		public TextView timeText;
		public ImageView headIcon;
		public TextView nicknameText;
		public TextView familyNameText;
		public ImageView gradeIcon;
		public TextView deniedText;
		public TextView acceptText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured by the button listeners below, so each tap acts on the request this row
		// currently shows.
		final FamilyManagerAuditData data = auditList.get(position);
		AuditItemHolder holder;
		if (null == convertView) {
			holder = new AuditItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.audit_message_item, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.headIcon = (ImageView) convertView
					.findViewById(R.id.iv_head);
			holder.nicknameText = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.familyNameText = (TextView) convertView
					.findViewById(R.id.family_name);
			holder.gradeIcon = (ImageView) convertView
					.findViewById(R.id.family_leader_grade);
			holder.deniedText = (TextView) convertView
					.findViewById(R.id.tv_denied);
			holder.acceptText = (TextView) convertView
					.findViewById(R.id.tv_accept);

			convertView.setTag(holder);
		} else {
			holder = (AuditItemHolder) convertView.getTag();
		}
		NineShowApplication.displayImage(holder.headIcon, data.getHeadimage());
		holder.timeText.setText(data.getApplytime_formate());
		holder.familyNameText.setText("申请加入" + data.getFname());
		holder.nicknameText.setText(data.getNickname());
		// 是否颁发为长老,如果为长老,取颁发的等级
		if (CommonUtils.isNotEmpty(data.getIdentity())
				&& Integer.parseInt(data.getIdentity()) == 1) {
			// identity and level must be numeric strings here, since Integer.parseInt throws
			// NumberFormatException on any other text.
			int resId = CommonUtils.getFamilyGradeIcon(Integer.parseInt(data
					.getLevel()));
			holder.gradeIcon.setImageResource(resId);
		} else {
			// 不是长老,获取的是用户等级
			if (CommonUtils.isNotEmpty(data.getLevel())) {
				int gradeId = CommonUtils.getWealthLevelIcon(Integer.parseInt(data
						.getLevel()));
				holder.gradeIcon.setImageResource(gradeId);
			}
		}

		if (auditType == 4) {
			holder.acceptText.setText("同意");
		} else {
			holder.acceptText.setText("同意并设置头衔");
		}

		// Listeners are rebound on every call so they capture the current row's data;
		// isFastDoubleClick drops rapid repeat taps so a request is not posted twice.
		holder.deniedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (CommonUtils.isFastDoubleClick())
					return;
				// The 0 is passed as type, but postAuditAction adds no type parameter for a
				// refusal.
				postAuditAction(ACTION_REFUSE, 0, data);
			}
		});
		holder.acceptText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastDoubleClick())
					return;
				if (auditType == 4) {
					postAuditAction(ACTION_ACCEPT, 1, data);
				} else {
					showGradeDialog(ACTION_SET_ROLE, data);
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds a custom title picker inside an AlertDialog; tapping confirm posts the chosen title's
	 * value through postAuditAction, and tapping cancel only closes the dialog.
	 */
	private void showGradeDialog(final int action, final FamilyManagerAuditData item) {
		if (dialogItems != null) {
			dialogItems.clear(); // 清空dialog的数据
		} else {
			return;
		}
		// The value 9 means no choice yet, so every opening starts from the default row rather
		// than the last pick.
		selectedGrade = 9;
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// The dialog is shown before its window is resized and given custom content, and the width
		// is 3/4 of the screen, for example 810px on a 1080px screen.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = screenWidth * 3 / 4;
		window.setAttributes(params);
		// The context must be an Activity; the casts here and above throw ClassCastException
		// otherwise.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.family_manager_dialog_layout, null);
		window.setContentView(view);
		TextView textView = (TextView) view
				.findViewById(R.id.family_manager_tv);
		textView.setText("设置头衔");
		((TextView) view.findViewById(R.id.family_manager_leave))
				.setVisibility(View.GONE);
		view.findViewById(R.id.family_audit_line).setVisibility(View.GONE);
		TextView cancelText = ((TextView) view
				.findViewById(R.id.txt_standard_dialog_cancel));
		cancelText.setTextColor(context.getResources().getColor(
				R.color.family_item_font_color));
		TextView confirmText = ((TextView) view
				.findViewById(R.id.txt_standard_dialog_confirm));
		confirmText.setTextColor(context.getResources().getColor(
				R.color.family_item_font_color));

		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With no row tapped, index 5 is used, which is the row pre-marked as chosen
				// further below.
				if (selectedGrade == 9) {
					selectedGrade = 5;
				}
				postAuditAction(action, gradeValues.get(selectedGrade), item);
			}
		});

		ListView listView = (ListView) view
				.findViewById(R.id.family_manager_listView);
		// Here i is the title value itself, from highest to lowest. Rows above the threshold for
		// auditType (3, 4 or 5) get status 1, which greys them out and makes them consume taps,
		// and all other rows get status 2.
		for (int i = gradeNames.length; i > 0; i--) {
			FamilyAuditDialogBean bean = new FamilyAuditDialogBean();
			if (auditType == 4 && i > 3) {
				bean.setDotStatus(1);
				bean.setFontStatus(1);
				bean.setIsClick(1);
			} else if (auditType == 5 && i > 4) {
				bean.setDotStatus(1);
				bean.setFontStatus(1);
				bean.setIsClick(1);
			} else if (auditType == 6 && i > 5) {
				bean.setDotStatus(1);
				bean.setFontStatus(1);
				bean.setIsClick(1);
			} else {
				bean.setDotStatus(2);
				bean.setFontStatus(2);
				bean.setIsClick(2);
			}
			bean.setSetGrade(gradeNames[i - 1]);
			dialogItems.add(bean);
		}
		
		// Pre-marks row 5 as chosen to match the confirm default; this needs at least six grade
		// names or get throws IndexOutOfBoundsException.
		dialogItems.get(5).setDotStatus(3); // 默认设置3
		final AuditDialogAdapter dialogAdapter = new AuditDialogAdapter(
				context, dialogItems);
		listView.setAdapter(dialogAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// Only rows left non-clickable reach this listener, since a clickable row layout
				// consumes the touch.
				selectedGrade = index;
				FamilyAuditDialogBean dialogBean = dialogItems.get(index);
				// Clears the chosen mark from a fixed start index onward for each auditType, then
				// marks the tapped row, so only one row shows as chosen.
				if (auditType == 4) {
					for (int i = 3; i < dialogItems.size(); i++) {
						FamilyAuditDialogBean dialogBeanGray = dialogItems
								.get(i);
						dialogBeanGray.setDotStatus(2);
					}
				} else if (auditType == 5) {
					for (int i = 2; i < dialogItems.size(); i++) {
						FamilyAuditDialogBean dialogBeanGray = dialogItems
								.get(i);
						dialogBeanGray.setDotStatus(2);
					}
				} else if (auditType == 6) {
					for (int i = 1; i < dialogItems.size(); i++) {
						FamilyAuditDialogBean dialogBeanGray = dialogItems
								.get(i);
						dialogBeanGray.setDotStatus(2);
					}
				}

				dialogBean.setDotStatus(3);
				dialogAdapter.notifyDataSetInvalidated();
				dialogAdapter.notifyDataSetChanged();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Renders the title rows from dialogItems, which it shares by reference with the outer
	 * adapter, so status changes made in the click listener show after a notify.
	 */
	class AuditDialogAdapter extends BaseAdapter {
		List<FamilyAuditDialogBean> items;

		Context context;

		public AuditDialogAdapter(Context context,
				List<FamilyAuditDialogBean> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		class DialogItemHolder {
			LinearLayout itemLayout;
			ImageView dot;
			TextView gradeText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DialogItemHolder holder;
			if (null == convertView) {
				holder = new DialogItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.family_manager_audit_dialog_item, null);

				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.family_dialog_item);
				holder.dot = (ImageView) convertView.findViewById(R.id.dot);
				holder.gradeText = (TextView) convertView
						.findViewById(R.id.setGrade);
				convertView.setTag(holder);
			} else {
				holder = (DialogItemHolder) convertView.getTag();
			}
			int gradePostion = (items.size() - 1) - position;
			holder.gradeText.setText(items.get(position).getSetGrade());
			FamilyAuditDialogBean auditDialogBean = items.get(position);
			// Dot status 1 shows the blocked icon, 2 the unselected icon and 3 the chosen icon;
			// font status 1 greys the text and 2 uses the normal colour.
			if (auditDialogBean.getDotStatus() == 1) {
				holder.dot.setImageResource(R.drawable.choice_no);
			} else if (auditDialogBean.getDotStatus() == 2) {
				holder.dot.setImageResource(R.drawable.choice_default);
			} else if (auditDialogBean.getDotStatus() == 3) {
				holder.dot.setImageResource(R.drawable.choice);
			}
			if (auditDialogBean.getFontStatus() == 1) {
				holder.gradeText.setTextColor(context.getResources().getColor(
						R.color.family_dialog_item_grey));
			} else if (auditDialogBean.getFontStatus() == 2) {
				holder.gradeText.setTextColor(context.getResources().getColor(
						R.color.family_tv_color));
			}
			// A clickable row consumes the touch, so the list's item click does not fire for it
			if (auditDialogBean.getIsClick() == 1) {
				holder.itemLayout.setClickable(true);
				holder.itemLayout.setFocusable(true);
			} else {
				holder.itemLayout.setClickable(false);
				holder.itemLayout.setFocusable(false);
			}
			return convertView;
		}
	}

	private void postAuditAction(final int action, final int type,
			final FamilyManagerAuditData data) {
		SignedHttpClient client = new SignedHttpClient();
		RequestParams params = new RequestParams();
		String url = "";
		// The user token is appended to the URL as a query parameter, and every action sends fid
		// and uid; only accept and set-role also send type.
		if (action == ACTION_REFUSE) {
			url = "https://api.showhost.example/family/familyManage/applyRefuse?token="
					+ NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("uid", data.getUid());
		} else if (action == ACTION_ACCEPT) {
			url = "https://api.showhost.example/family/familyManage/appysucces?token="
					+ NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("uid", data.getUid());
			params.put("type", type + "");

		} else if (action == ACTION_SET_ROLE) {
			url = "https://api.showhost.example/family/familyManage/appysucces?token="
					+ NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("type", type + "");
			params.put("uid", data.getUid());
		}

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = CommonUtils.createLoadingDialog(context, "加载中...",
						true);
				loadingDialog.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					if (responseString != null) {

						JSONObject object = new JSONObject(responseString);
						int code = object.optInt("code");
						// getString throws JSONException when message is absent; the catch below
						// then shows the failure toast and the request stays listed.
						String message = object.getString("message");
						Log.e("FMAA", code + "codemessage" + message + "++++" + type);
						// 200 shows the toast for the action, 5003 shows a notice about the elder
						// limit, and any other code goes to ErrorCode; all three branches remove
						// the request.
						if (code == 200) {
							if (action == ACTION_REFUSE) {
								CommonUtils.showToast("已拒绝");
							} else if (action == ACTION_ACCEPT) {
								CommonUtils.showToast("已同意");
							} else if (action == ACTION_SET_ROLE) {
								CommonUtils.showToast("级别设置成功");
							}
							// List.remove(Object) matches by equals, so this removes the same
							// object captured in getView even if rows were added meanwhile.
							auditList.remove(data);
							notifyDataSetChanged();
						} else if (code == 5003) {
							auditList.remove(data);
							notifyDataSetChanged();
							CommonUtils.showToast("长老数量已达3人上限,默认给您设置为会员！");
						} else {
							auditList.remove(data);
							notifyDataSetChanged();
							ErrorCode.showMessage(context, code, message, null);
						}
					}
				} catch (Exception e) {
					CommonUtils.showToast("审核失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// The request stays in the list so the manager can retry it.
				CommonUtils.showToast("网络连接超时，请重试");
				loadingDialog.dismiss();
			}
		});

	}

}
