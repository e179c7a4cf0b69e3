/*
 * Searches a family's members by keyword, lists the results page by page in a sticky-header list,
 * and lets the current user change a member's grade or remove them through a dialog. A search
 * starts from the button or the Enter key, always at page 0. Each scroll to the bottom of the list
 * requests the next page until a request is still pending. Tapping a member stores it in
 * selectedMember and opens the dialog. The dialog writes selectedGradeIndex, and sendManageRequest
 * reads selectedMember and selectedGradeIndex when it posts the change and updates the list
 * adapter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyAuditDialogBean;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;
import com.ixvavel.sixninexiu.login.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FamilyMemberSearchFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "FamilyManagerMemberSearchFragment";
	private TextView titleView;
	private TextView rightTextView;
	private LinearLayout searchLayout;
    private EditText searchInput;
    private TextView searchButton;
    private RelativeLayout searchContainer;
    private StickyListHeadersListView memberListView;
    private View loadingLayout;
    private View rootView;
    
    /**
     * The current user's own member type, read from the "mtype" argument. It is compared against
     * each target member's type to allow or refuse an action.
     */
    private int memberType;
    private UserBase currentUser;
    private String familyId;
    
    /**
     * Next page to request while scrolling. It is set to page + 1 after each successful search.
     */
    private int pageIndex = 0;
    private String keyword;
    /**
     * Cleared when a search starts and set again only when a search succeeds, so no second page
     * request can start while one is pending.
     */
    private boolean canLoadMore = true;
    
    /**
     * Set by onScroll when the last row is visible. It is read when scrolling stops.
     */
    private boolean isAtBottom;
    private SignedHttpClient httpClient;
    private FamilyMemberAdapter memberAdapter;
    
    private FamilyMemberInfo  selectedMember;
    private List<FamilyAuditDialogBean> auditItems;
    private String[] gradeArray;
    /**
     * Index into gradeValues and into the dialog rows, which list grades from highest to lowest.
     */
    private int selectedGradeIndex;
    /**
     * Grade numbers in descending order. With six grade names this is [6,5,4,3,2,1], so index i
     * maps to grade n - i.
     */
    private List<Integer>  gradeValues;
    /**
     * Display names from the adapter, looked up as gradeNames.get(grade - 1).
     */
    private List<String> gradeNames;
    private List<FamilyMemberInfo> memberList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Shows the soft keyboard when the fragment's window gets focus, so the user can type a
    	// keyword right away.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	bindBackButton();
    }
    
    @SuppressWarnings("unchecked")
	private void bindBackButton() {
		// Runs from onActivityCreated, after onCreateView. It sets the state that the search and
		// the dialog rely on. A missing or non-numeric "mtype" argument makes parseInt throw here.
		pageIndex = 0;
		httpClient = new SignedHttpClient();
		Bundle bundle = getArguments();
		familyId = bundle.getString("fid");
		currentUser = NineShowApplication.mUserBase;
		memberType = Integer.parseInt(bundle.getString("mtype"));
		gradeArray = getResources().getStringArray(R.array.grade_select);
		gradeValues = new ArrayList<Integer>();
		// Builds gradeValues from n down to 1 so it lines up with the reversed rows in the dialog.
		for(int i = gradeArray.length; i > 0; i--)
			gradeValues.add(i);
		
		auditItems = new ArrayList<FamilyAuditDialogBean>();
	}
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	rootView = super.onCreateView(inflater, container, savedInstanceState);
    	initViews(rootView);
    	return rootView;
    }
    
	private void initViews(View rootView) {
		//标题
		titleView = (TextView)rootView.findViewById(R.id.title);
		titleView.setText("管理成员");
		//右边按钮
		rightTextView = (TextView) rootView.findViewById(R.id.right_tv);
		// The right button is hidden, and the search bar is shown in place of the other search
		// container.
		rightTextView.setVisibility(View.GONE);
		//搜索的输入框以及搜索按钮
		searchLayout = (LinearLayout) rootView.findViewById(R.id.family_search_ll);
		searchLayout.setVisibility(View.VISIBLE);
		searchInput = (EditText) rootView.findViewById(R.id.family_search_input);
		searchButton = (TextView) rootView.findViewById(R.id.family_member_btn);
		searchContainer = (RelativeLayout) rootView.findViewById(R.id.family_search_rl);
		searchContainer.setVisibility(View.GONE);
		searchButton.setOnClickListener(this);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		
    	memberListView = (StickyListHeadersListView) rootView.findViewById(R.id.lv_content);
    	//滑动监听，滑动到最底部时加载下一页
    	memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, scrollListener));
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a tap while the results have just been cleared for a new search.
				if(memberList.size() == 0)
					return;
				selectedMember = memberList.get(position);
				showManageDialog(selectedMember.getMtype(), selectedMember.getUid());
			}
		});
		
		//搜索框回车搜索
    	searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only ACTION_DOWN is handled, so one Enter press starts one search instead of
				// two. Returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()) //隐藏软件盘
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					searchButton.requestFocus();
					// Clears the old results before the new search, so stale rows are not shown
					// while it loads.
					getBroadcastManager();
					if (!CommonUtils.isFastDoubleClick()) {
						searchMembers(0, familyId, false);
					}
					ret = true;
				}
				return ret;
			}
		});
	}
	
	private void showManageDialog(String mtype, final String uid) {
		int width;
		// auditItems is reused by every dialog, so it must be emptied first or rows from the last
		// dialog would pile up.
		if(auditItems != null) //需要先清空数组
			auditItems.clear();
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
    	final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    	dialog.show();
    	Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // The dialog is three quarters of the screen width, for example 810 px on a 1080 px
        // display. The window exists only after show(), so it is resized and given its content
        // afterwards.
        p.width = width * 3 / 4;
        window.setAttributes(p);
        
    	View dialogView = getActivity().getLayoutInflater().inflate(R.layout.family_manager_dialog_layout, null);
    	window.setContentView(dialogView);
    	TextView managerTitle = (TextView) dialogView.findViewById(R.id.family_manager_tv);
    	managerTitle.setText("管理成员");
    	
    	TextView leaveTv = (TextView) dialogView.findViewById(R.id.family_manager_leave);
    	leaveTv.setText("踢出家族");
    	
    	TextView cancelTv = (TextView) dialogView.findViewById(R.id.txt_standard_dialog_cancel);
    	TextView confirmTv = (TextView) dialogView.findViewById(R.id.txt_standard_dialog_confirm);
    	View line = (View) dialogView.findViewById(R.id.dialog_line);
    	ListView managerListView = (ListView) dialogView.findViewById(R.id.family_manager_listView);
    	
    	//列表从高到低倒序展示爵位
    	selectedGradeIndex = gradeArray.length - Integer.parseInt(mtype);
    	// Type 4 users see only the remove and cancel actions, with no grade list or confirm
    	// button.
    	if(memberType == 4) {
    		managerListView.setVisibility(View.GONE);
    		line.setVisibility(View.GONE);
    		confirmTv.setVisibility(View.GONE);
    	}else {
    		//设置ListView适配器
    		int arrLen = gradeArray.length; 
    		FamilyAuditDialogBean item;
            // One row is built per grade, from grade n down to 1. A type 5 user gets greyed rows
            // for grades above 4. A type 6 user editing a member below type 5 gets greyed rows for
            // grades above 5. Rows with isClick 1 have a clickable layout. That layout takes the
            // tap itself, so those rows do not reach the list's item-click listener.
            for(int i = arrLen ; i > 0; i--){
            	item = new FamilyAuditDialogBean(); //倒序展示
        		if(memberType == 5 && i > 4) {
        			item.setDotStatus(1);
        			item.setFontStatus(1);
 	        		item.setIsClick(1);
        		}else if(memberType == 6 && Integer.parseInt(selectedMember.getMtype()) < 5 && i > 5){
        			item.setDotStatus(1);
        			item.setFontStatus(1);
 	        		item.setIsClick(1);
        		}else { 
        			item.setDotStatus(2);
	        		item.setFontStatus(2);
	        		item.setIsClick(2);
        		}
        		
        		// The member's present grade shows the selected dot (status 3).
        		if(Integer.parseInt(mtype) == i) //标记当前的等级
        			item.setDotStatus(3);
        		item.setSetGrade(gradeArray[i - 1]);
        		auditItems.add(item);
        	}
            
            final FamilyAuditDialogAdapter adapter = new FamilyAuditDialogAdapter(getActivity(), auditItems);
            managerListView.setAdapter(adapter);
            managerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedGradeIndex = position;
					FamilyAuditDialogBean item = auditItems.get(position);
					// Other rows are reset to unselected only when the user is type 5 or 6. For
					// other types, earlier selections stay marked.
					if(memberType == 5) {
						//全部重置为未选中
						for (int i = 0; i < auditItems.size(); i++) 
							auditItems.get(i).setDotStatus(2);
					}else if(memberType == 6) {
						//全部重置为未选中
						for (int i = 0; i < auditItems.size(); i++) 
							auditItems.get(i).setDotStatus(2);
					}
					item.setDotStatus(3);
					// Marks the chosen row and redraws the list so the dot change appears.
					adapter.notifyDataSetInvalidated();
            		adapter.notifyDataSetChanged();
				}
			});
            
        }
        
        leaveTv.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		//弹框，包括确定与取消
	        	CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "您确定要将" + selectedMember.getNickname() + "踢出家族吗？", 
	        			AppConstants.KICK_OUT_DIALOG, false, new CommonUtils.ConfirmCallback() {
	        				@Override
	        				public void confirm(String vcodeInput) {
	        					if(currentUser != null) {
	        						// A member of the same or higher type cannot be removed. The
	        						// dialog closes in either case, but only when a user is logged
	        						// in.
	        						if(memberType <= Integer.parseInt(selectedMember.getMtype())){
	        							CommonUtils.showToast("级别不够");
	        						}else{
	        							sendManageRequest(false, uid);
	        						}
	        						dialog.dismiss();
	        					}
	        				}
	        				@Override
	        				public void cancle() {
	        				}
	        			});
        	}
		});
        
        cancelTv.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
        
        confirmTv.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		if(currentUser != null) {
        			// Grades can be set only on members of a lower type than the user's own.
        			if(memberType <= Integer.parseInt(selectedMember.getMtype())) //大于自己的只能查看，不能编辑
	        			CommonUtils.showToast("不能设置自己或高于自己的成员");
	        		else if(memberType == 6 && Integer.parseInt(selectedMember.getMtype()) == 5 
	        				&& gradeValues.get(selectedGradeIndex) == 6){
	        			//转让族长身份需要再次确认
	        			CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "当前操作将转让族长身份,此操作不可逆转,是否确认操作？", AppConstants.TRANSFER_LEADER_DIALOG, false, 
	        					new CommonUtils.ConfirmCallback() {
	    	        				@Override
	    	        				public void confirm(String vcodeInput) {
	    	        					sendManageRequest(true, uid);
	    	        				}
	    	        				@Override
	    	        				public void cancle() { //取消则什么也不做
	    	        				}
	    	        			});
	        		}else
	        			sendManageRequest(true, uid);
	        		dialog.dismiss();
        		}
			}
		});
    	
	}
	
	/**
    @Description 发送设置头衔（爵位）以及踢出家族的请求
    @param  type 操作类型，true为设置头衔(爵位)，false为踢出家族
    @param  uid 为被操作成员的uid
	 */
	private void sendManageRequest(final boolean type, final String uid) {
		RequestParams params = new RequestParams();
		String url;
		if(type) {
			url = "https://api.liveshow.example/family/familyManage/setMembersHonor?token=" + NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			// For example, with n = 6 and the dialog's third row chosen (index 2), type is "4".
			params.put("type", String.valueOf(gradeValues.get(selectedGradeIndex)));
			params.put("uid", uid);
		}else {
			url = "https://api.liveshow.example/family/familyManage/kickoutFamily?token=" + NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("uid", uid);
		}
		
		httpClient.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Log.i("onClick", "confirm5  onStart");
				loadingLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,	String responseString) {
				loadingLayout.setVisibility(View.GONE);
					if(responseString != null)
						try {
							JSONObject json = new JSONObject(responseString);
							int code = json.optInt("code");
							// getString throws when "message" is absent. The catch then shows the
							// failure toast, even when the code is 200.
							String message = json.getString("message");
							if(code == 200) { //操作成功
								if(type) { //权限设置
									// The same condition as the confirm button identifies a role
									// transfer. The adapter is updated in mode 3, both static
									// refresh flags on FamilyMemberFragment are set, and this user
									// is downgraded locally to type 5.
									if(memberType == 6 && Integer.parseInt(selectedMember.getMtype()) == 5 
	        								&& gradeValues.get(selectedGradeIndex) == 6) { //族长权限转让成功
										 memberAdapter.updateMember(selectedMember, 3, String.valueOf(gradeValues.get(selectedGradeIndex)), 
												gradeNames.get(gradeValues.get(selectedGradeIndex)-1));
										FamilyMemberFragment.resetMtypeOnResume = true;
										memberType = 5;
										FamilyMemberFragment.silentRefresh = true;
									} else 
										 memberAdapter.updateMember(selectedMember, 2, String.valueOf(gradeValues.get(selectedGradeIndex)), 
												gradeNames.get(gradeValues.get(selectedGradeIndex)-1));
				                }
								else  //踢出家族
									memberAdapter.updateMember(selectedMember, 1, "", "");
							}else {
								// Known server codes get specific toasts. Any other code is passed
								// to ErrorCode.showMessage with the server's message.
								if(code == 5003) {
									CommonUtils.showToast("长老数量已达上限,不能超过3人！");
								}else if (code == 401) {
									CommonUtils.showToast("此成员已被其他管理踢除了！！！");
								}else if (code == 403) {
									CommonUtils.showToast("此成员已被其他管理设置了！！！");
								}else if (code == 6021) {
									CommonUtils.showToast("此成员已被其他管理踢除了！！！");
								}else {
									ErrorCode.showMessage(getActivity(), code, message, null);
								}
							}
						} catch (Exception e) {
							CommonUtils.showToast("设置失败");
						}
			}
			@Override
    		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable arg3) {
    			// The failure toast hides the loading view as well, the same as on success.
    			CommonUtils.showToast("网络连接超时，请重试");
    			loadingLayout.setVisibility(View.GONE);
	        }
		});
	}

	/**
    @Description 从服务器搜索家族成员
    @param  page  页码，从0开始
	 */
	private void searchMembers(final int page, String fid, final boolean isOnExit) {
		// Paging stays off until this request succeeds. Returning early for a short keyword or a
		// network failure also leaves it off, until a later search succeeds.
		canLoadMore = false;
		// Only page 0 reads the input. Later pages reuse the stored keyword, so edits typed after
		// a search do not change the pages that follow.
		if(page == 0)
			keyword = searchInput.getText().toString();
		if(keyword.length() < 2) {
			ToastUtil.show(getActivity(), "输入不能少于2个字");
			return;
		}else {
			RequestParams params = new RequestParams();
			params.put("fid", fid);
			params.put("content", keyword);
			// Pages are numbered from 0. The token is sent only when a user is logged in.
			params.put("page", String.valueOf(page));
			if(currentUser != null)
				params.put("token", NineShowApplication.mUserBase.getToken());
			
			httpClient.get("https://api.liveshow.example/family/family/searchFamilyMember", params, new BaseJsonHttpResponseHandler() {
				
				@Override
				protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return parseMemberResult(rawJsonData, isFailure);
				}
				
				@Override
				public void onStart() {
					super.onStart();
					// Scroll-triggered pages pass isOnExit = true, so the loading overlay is not
					// shown for them.
					if(!isOnExit)
						loadingLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,	String rawJsonResponse, Object response) {
					handleSuccessResult(statusCode, headers, rawJsonResponse, (FamilyMemberResult) response);
				}
				@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
	    			handleFailureResult(statusCode, headers, throwable, rawJsonData, (FamilyMemberResult) errorResponse);
		        }
				
				// Empty or malformed JSON gives null, which handleSuccessResult treats as "nothing
				// found".
				protected FamilyMemberResult parseMemberResult(String rawJsonData, boolean isFailure) {
					FamilyMemberResult result = null;
					try {
						Gson gson = new Gson();
						if(TextUtils.isEmpty(rawJsonData))
							return null;
						result = gson.fromJson(rawJsonData, FamilyMemberResult.class); 
					} catch (Exception e) {
					} 
					return result;
				}
				public void handleSuccessResult(int statusCode, Header[] headers, String rawJsonResponse, FamilyMemberResult result) {
					if(result != null && result.getData() != null) {
						// Page 0 replaces the list. The adapter is created on the first search and
						// refilled later. memberList and gradeNames are refreshed from the adapter
						// after each change, because item clicks and updates read them.
						if(page == 0) {
							result.getData().handlerResult();
						
							if(getActivity() != null) {
								if (memberAdapter == null) {
									memberAdapter = new FamilyMemberAdapter(getActivity(), result, true);
									memberList = memberAdapter.getMembers();
									gradeNames = memberAdapter.getGradeNames();
					            	memberListView.setAdapter(memberAdapter);
				            	}else {
				            		memberAdapter.setMembers(result.getData().getMember());
				            		memberList = memberAdapter.getMembers();
									gradeNames = memberAdapter.getGradeNames();
									if(getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(memberAdapter != null)
													memberAdapter.notifyDataSetChanged();
											}
										});
									}
				            	}
							}
						}else {
							// Later pages append members and update the honor data on the existing
							// adapter.
							if(result.getData() != null) {
								result.getData().handlerResult();
								if(result.getData().getHonor() != null)
									memberAdapter.setHonor(result.getData().getHonor());
								if(result.getData().getMember() != null) {
									memberAdapter.addMembers(result.getData().getMember());
									memberList = memberAdapter.getMembers();
									gradeNames = memberAdapter.getGradeNames();
								}
							}
			    		}
					}else {
						// An empty later page is silent. Only an empty first page shows a toast.
						if(page == 0)
							CommonUtils.showToast("未找到家族成员！");
					}
					
					if(!isOnExit) 
						loadingLayout.setVisibility(View.GONE);
					canLoadMore = true;
					// pageIndex advances even when a page is empty. For example, after page 0
					// succeeds, the next scroll to the bottom asks for page 1.
					pageIndex = page + 1;
			    	isAtBottom = false;
				}
				public void handleFailureResult(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyMemberResult errorResponse) {
					if(!isOnExit)
						loadingLayout.setVisibility(View.GONE);
					CommonUtils.showToast("网络连接超时，请重试");
				}
			});
		}
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// Scroll state 0 is idle. The next page loads once scrolling stops with the last row
        	// visible, provided no request is pending.
        	if (isAtBottom && scrollState == 0 && canLoadMore) {
        		searchMembers(pageIndex, familyId, true);
        	}
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, first visible row 10 plus 5 visible rows equals a total of 15, so the
            // list is at the bottom.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            	isAtBottom = true;
            } else 
            	isAtBottom = false;
        }
    };

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_member_layout, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the root view from its container when the fragment's view is destroyed, because
		// a view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
        	parent.removeView(rootView);
        }
	}
	
	private void getBroadcastManager() {
		if(memberAdapter != null) { //清空已有的搜索结果
			// Empties the list by giving the adapter an empty member list.
			memberAdapter.setMembers(new ArrayList<FamilyMemberInfo>());
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_member_btn:
			// Taps within the fast double-click window show a "too fast" toast instead of starting
			// a search.
			if (!CommonUtils.isFastDoubleClick()) {
    			InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			if(imm.isActive()) //隐藏软件盘
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			getBroadcastManager();
    			searchButton.requestFocus();
				searchMembers(0, familyId, false);
			}else{
				ToastUtil.show(getActivity(), "操作太快，休息一下吧~");
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * Draws the grade rows of the management dialog from FamilyAuditDialogBean values. Dot status
     * 1, 2 or 3 selects the disabled, unselected or selected image. Font status 1 or 2 selects
     * grey or normal text.
     */
    class FamilyAuditDialogAdapter extends BaseAdapter {
    	
    	Context context;
		List<FamilyAuditDialogBean> items;
		
		public FamilyAuditDialogAdapter(Context context, List<FamilyAuditDialogBean> items) {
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuditDialogViewHolder viewHolder;
			// Reuses recycled rows through the view holder stored in the tag, so each row is
			// inflated and looked up only once.
			if(convertView == null) {
				viewHolder = new AuditDialogViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.family_manager_audit_dialog_item, null);
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.family_dialog_item);
				viewHolder.dotView = (ImageView) convertView.findViewById(R.id.dot);
				viewHolder.gradeText = (TextView) convertView.findViewById(R.id.setGrade);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AuditDialogViewHolder) convertView.getTag();
			}
			viewHolder.gradeText.setText(items.get(position).getSetGrade());
			FamilyAuditDialogBean item = items.get(position);
			if(item.getDotStatus() == 1)
				viewHolder.dotView.setImageResource(R.drawable.choice_no);
			else if(item.getDotStatus() == 2)
				viewHolder.dotView.setImageResource(R.drawable.choice_default);
			else if(item.getDotStatus() == 3)
				viewHolder.dotView.setImageResource(R.drawable.choice);
			if(item.getFontStatus() == 1)
				viewHolder.gradeText.setTextColor(getActivity().getResources().getColor(R.color.family_dialog_item_grey));
			else if(item.getFontStatus() == 2)
				viewHolder.gradeText.setTextColor(getActivity().getResources().getColor(R.color.family_tv_color));
			// A clickable row layout takes taps away from the dialog list's item-click listener.
			if(item.getIsClick() == 1) {
				viewHolder.itemLayout.setClickable(true);
				viewHolder.itemLayout.setFocusable(true);
			}else {
				viewHolder.itemLayout.setClickable(false);
				viewHolder.itemLayout.setFocusable(false);
			}
			return convertView;
		}
		class AuditDialogViewHolder {
			LinearLayout itemLayout;
	        ImageView dotView;
	        TextView gradeText;
	    }
	}
}
