/*
 * Shows seven fixed member-title rows and one custom row, highlights the current choice, and posts
 * the chosen title or a new set of custom names to the server. The data comes from a serializable
 * FamilyHonor stored in the hosting activity's intent, under the "familyHonor" key of the
 * "familyHonorBundle" bundle. onCreateView reads it, binds the views, applies it, then attaches
 * click listeners; applying needs the views to be bound already. Tapping a fixed row or the custom
 * row highlights it and asks for confirmation before posting its number, 1 to 7 for fixed rows and
 * 8 for custom. The edit button and the custom image open a dialog with six required fields, whose
 * values replace the custom row texts and are posted as one comma-joined string.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyHonor;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.ErrorCode;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置成员头衔
 */
public class MemberTitleFragment extends BaseFragment implements OnClickListener{
	

	private View rootView;
	private TextView titleView;

	private RelativeLayout titleLayout1;
	private RelativeLayout titleLayout2;
	private RelativeLayout titleLayout3;
	private RelativeLayout titleLayout4;
	private RelativeLayout titleLayout5;
	private RelativeLayout titleLayout6;
	private RelativeLayout titleLayout7;
	private ImageButton editButton;
	private RelativeLayout addTitleLayout;
	private RelativeLayout customTitleLayout;
	
	private ImageView customImage;
	private TextView customTitle6View;
	private TextView customTitle5View;
	private TextView customTitle4View;
	private TextView customTitle3View;
	private TextView customTitle2View;
	private TextView customTitle1View;
	private FamilyHonor familyHonor;
	/**
	 * The "now" value from FamilyHonor, used only to choose the initial highlight.
	 */
	private String honorState;
	private boolean modifiable;
	/**
	 * Taken from FamilyHonor, so it stays null when no FamilyHonor was passed, and that null is
	 * then sent as "fid".
	 */
	private String familyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Order matters: the FamilyHonor must be read and the views bound before
		// getBroadcastManager writes into those views.
		readFamilyHonorArgs();
		bindTitleViews(rootView);
		getBroadcastManager();

		bindBackButton();

		return rootView;
	}

	/**
	 * Without a FamilyHonor nothing is highlighted and both rows keep their layout visibility.
	 * When isModify is true, the custom names are filled in and the custom row replaces the
	 * add-title row.
	 */
	private void getBroadcastManager() {
		if(familyHonor != null){
			highlightCurrentTitle();
			modifiable = familyHonor.isModify();
			familyId = familyHonor.getFamily_id();
			if (modifiable){
				fillCustomTitles();
				customTitleLayout.setVisibility(View.VISIBLE);
				addTitleLayout.setVisibility(View.GONE);
			}
		}
	}

	private void fillCustomTitles() {
		// Views and levels match by number, so tv_custom6 shows l6 and tv_custom1 shows l1.
		customTitle6View.setText(familyHonor.getL6());
		customTitle5View.setText(familyHonor.getL5());
		customTitle4View.setText(familyHonor.getL4());
		customTitle3View.setText(familyHonor.getL3());
		customTitle2View.setText(familyHonor.getL2());
		customTitle1View.setText(familyHonor.getL1());
	}

	private void readFamilyHonorArgs() {
        // Needs the fragment to be attached, which holds during onCreateView.
        Bundle bundle = getActivity().getIntent().getBundleExtra("familyHonorBundle");
        if(bundle != null){
            familyHonor = (FamilyHonor)bundle.getSerializable("familyHonor");
		}
	}


	/**
	 * 高亮显示当前头衔
	 */
	private void highlightCurrentTitle() {
		honorState = familyHonor.getNow();
		// Values "1" to "7" choose the matching fixed row, and any other value, such as "8",
		// highlights the custom row. For example, "3" highlights titleLayout3.
		if(honorState.equals("1")){
			highlightTitle(titleLayout1);
		}else if(honorState.equals("2")){
			highlightTitle(titleLayout2);
		}else if(honorState.equals("3")){
			highlightTitle(titleLayout3);
		}else if(honorState.equals("4")){
			highlightTitle(titleLayout4);
		}else if(honorState.equals("5")){
			highlightTitle(titleLayout5);
		}else if(honorState.equals("6")){
			highlightTitle(titleLayout6);
		}else if(honorState.equals("7")){
			highlightTitle(titleLayout7);
		}else{
			highlightTitle(customTitleLayout);
		}
	}

	private void bindTitleViews(View rootView) {
		
		titleView = (TextView) rootView.findViewById(R.id.title)	;
		titleView.setText("设置成员头衔");
		titleLayout1 = (RelativeLayout) rootView.findViewById(R.id.rl_settile);
		titleLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_settile2);
		titleLayout3 = (RelativeLayout) rootView.findViewById(R.id.rl_settile3);
		titleLayout4 = (RelativeLayout) rootView.findViewById(R.id.rl_settile4);
		titleLayout5 = (RelativeLayout) rootView.findViewById(R.id.rl_settile5);
		titleLayout6 = (RelativeLayout) rootView.findViewById(R.id.rl_settile6);
		titleLayout7 = (RelativeLayout) rootView.findViewById(R.id.rl_settile7);
		// Only one of these two rows is meant to show: the add row until custom titles exist, then
		// the custom row.
		addTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_title);
		customTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_customtitle);
		editButton = (ImageButton) rootView.findViewById(R.id.iv_editbutton);
		customImage = (ImageView)rootView.findViewById(R.id.iv_zidingyi);

		customTitle6View = (TextView) rootView.findViewById(R.id.tv_custom6);
		customTitle5View = (TextView) rootView.findViewById(R.id.tv_custom5);
		customTitle4View = (TextView) rootView.findViewById(R.id.tv_custom4);
		customTitle3View = (TextView) rootView.findViewById(R.id.tv_custom3);
		customTitle2View = (TextView) rootView.findViewById(R.id.tv_custom2);
		customTitle1View = (TextView) rootView.findViewById(R.id.tv_custom1);
	}

	public void bindBackButton() {

		titleLayout1.setOnClickListener(this);
		titleLayout2.setOnClickListener(this);
		titleLayout3.setOnClickListener(this);
		titleLayout4.setOnClickListener(this);
		titleLayout5.setOnClickListener(this);
		titleLayout6.setOnClickListener(this);
		titleLayout7.setOnClickListener(this);
		editButton.setOnClickListener(this);
		customTitleLayout.setOnClickListener(this);
		customImage.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.member_title_layout, null);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The highlight changes at once, but the post happens only after the confirmation
			// dialog is accepted.
			case R.id.rl_settile :
				highlightTitle(titleLayout1);
				confirmSetHonor(1,familyId);
				break;
			case R.id.rl_settile2 :
				highlightTitle(titleLayout2);
				confirmSetHonor(2,familyId);
				break;
			case R.id.rl_settile3 :
				highlightTitle(titleLayout3);
				confirmSetHonor(3,familyId);
				break;
			case R.id.rl_settile4 :
				highlightTitle(titleLayout4);
				confirmSetHonor(4,familyId);
				break;
			case R.id.rl_settile5 :
				highlightTitle(titleLayout5);
				confirmSetHonor(5,familyId);
				break;
			case R.id.rl_settile6 :
				highlightTitle(titleLayout6);
				confirmSetHonor(6,familyId);
				break;
			case R.id.rl_settile7 :
				highlightTitle(titleLayout7);
				confirmSetHonor(7,familyId);
				break;
			case R.id.iv_editbutton :
				showCustomTitleDialog(familyId);
				break;
			case R.id.rl_customtitle :
				highlightTitle(customTitleLayout);
				// Number 8 stands for the custom title, matching highlightCurrentTitle, which
				// treats any value outside "1" to "7" as custom.
				confirmSetHonor(8,familyId);
				break;
			case R.id.iv_zidingyi :
				showCustomTitleDialog(familyId);
				break;
			default :
				break;
		}
	}

	/**
	 * Reads the token from the global user, so a logged-in user must exist. Code 200 shows a
	 * success toast and any other code shows a generic error toast. A body that is not JSON is
	 * only printed, and a network failure shows the timeout toast.
	 */
	protected void postFamilyHonor(int titile, String familyId) {
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams ();
		UserBase userBase = NineShowApplication.mUserBase;
		String url = "https://api.liveshow.example/family/familyManage/setFamilyHonor?token=" + userBase.getToken();
		params.put("fid", familyId);
		params.put("honor", titile);
		httpClient.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CommonUtils.showToast("网络连接超时，请重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				JSONObject json;
				try {
					json = new JSONObject(responseString);
					int code = json.optInt("code");
					if(code == 200){
						ToastUtil.show(getActivity(),"设置头衔成功!");
					}else{
						ToastUtil.show(getActivity(),"操作异常!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Code 200 swaps the add row for the custom row. Any other code passes the server's message to
	 * ErrorCode.showMessage. getString throws when "message" is missing, and that skips both
	 * branches.
	 */
	private void postCustomHonor(String content, String familyId) {
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams ();
		UserBase userBase = NineShowApplication.mUserBase;
		String url = "https://api.liveshow.example/family/familyManage/addFamilyHonor?token=" + userBase.getToken();
		params.put("fid", familyId);
		params.put("content", content);
		httpClient.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json= new JSONObject(responseString);
					int code = json.optInt("code");
					String message = json.getString("message");
					if(code == 200){
						customTitleLayout.setVisibility(View.VISIBLE);
						addTitleLayout.setVisibility(View.GONE);
						ToastUtil.show(getActivity(),"自定义头衔成功!");
					}else{
						ErrorCode.showMessage(getActivity(), code, message, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	/**
	 * Resets all eight rows to opaque white before applying the highlight drawable, so only the
	 * given row stays highlighted.
	 */
	protected void highlightTitle(RelativeLayout rl) {
		titleLayout1.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout2.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout3.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout4.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout5.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout6.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout7.setBackgroundColor(Color.parseColor("#ffffffff"));
		customTitleLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
		rl.setBackgroundResource(R.drawable.family_honor_item_shape);
	}

	/**
	 * Cancelling the dialog posts nothing.
	 */
	private void confirmSetHonor(final int title,final String familyId){
		CommonUtils.showConfirmDialog(getActivity(), "是否设置头衔?", AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
			
			@Override
			public void confirm(String input) {
				postFamilyHonor(title,familyId);
			}
			
			@Override
			public void cancle() {
			}
		});
	}

	private void showCustomTitleDialog(final String familyId){
		LayoutInflater factory = LayoutInflater.from(getActivity());
		LinearLayout titleLayout = (LinearLayout)factory.inflate(R.layout.dialog_member_title, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its content is set; every field after that is looked up
		// through the dialog window.
		dialog.show();
		//清除对话框中的输入法弹起
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Asks for the soft keyboard to be visible as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		dialog.getWindow().setContentView(titleLayout);
		final EditText lv1 = (EditText) dialog.getWindow().
				findViewById(R.id.et_lv1);
		final EditText lv2 =  (EditText) dialog.getWindow().
			findViewById(R.id.et_lv2);
		final EditText lv3 = (EditText) dialog.getWindow().
			findViewById(R.id.et_lv3);
		final EditText lv4 = (EditText) dialog.getWindow().
			findViewById(R.id.et_lv4);
		final EditText lv5 = (EditText) dialog.getWindow().
			findViewById(R.id.et_lv5);
		final EditText lv6 = (EditText) dialog.getWindow().
			findViewById(R.id.et_lv6);
		final LinearLayout blankLayout = (LinearLayout)dialog.getWindow().findViewById(R.id.ll_blank);
		lv1.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the first field hides the blank area and the keyboard. Returning false
				// lets the key event continue to default handling.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					blankLayout.setVisibility(View.GONE);
					//手动隐藏输入法
					InputMethodManager imm = (InputMethodManager) getActivity()
							 .getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(lv1.getWindowToken(),0);
				}
				return false;
			}
		});

		dialog.getWindow().findViewById(R.id.bt_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All six fields must be non-empty, and text made only of spaces counts as
				// non-empty. The custom row texts are updated and the dialog closes before the
				// request is sent, so the new texts show even if the post fails.
				if (!TextUtils.isEmpty(lv1.getText().toString())&&
						!TextUtils.isEmpty(lv2.getText().toString())&&
						!TextUtils.isEmpty(lv3.getText().toString())&&
						!TextUtils.isEmpty(lv4.getText().toString())&&
						!TextUtils.isEmpty(lv5.getText().toString())&&
						!TextUtils.isEmpty(lv6.getText().toString())){
					customTitle1View.setText(lv1.getText().toString());
					customTitle2View.setText(lv2.getText().toString());
					customTitle3View.setText(lv3.getText().toString());
					customTitle4View.setText(lv4.getText().toString());
					customTitle5View.setText(lv5.getText().toString());
					customTitle6View.setText(lv6.getText().toString());
					dialog.dismiss();
					// Joined from level 6 down to level 1. For example, fields 1 to 6 holding a to
					// f give "f,e,d,c,b,a".
					String content = lv6.getText().toString()+","+lv5.getText().toString()+
							","+lv4.getText().toString()+","+lv3.getText().toString()+
							","+lv2.getText().toString()+","+lv1.getText().toString();
					postCustomHonor(content,familyId);
				}else{
					ToastUtil.show(getActivity(),"头衔不能为空！");
				}
				
			}
		});
		dialog.getWindow().findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses only a dialog that is still showing.
				if (null!=dialog&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

}
