/*
 * Shows a family's member list, fetched page by page, and lets the current user change a member's
 * grade or remove the member through a dialog. Page 0 builds a new FamilyMemberAdapter. Later
 * pages are requested when scrolling stops on the last row, and they are added to that adapter.
 * Tapping a row stores selectedMember, the dialog sets selectedGradeIndex, and postMemberAction
 * reads both to build its request and then updates the adapter in place. memberType holds the
 * viewer's own grade, and it is compared with a member's mtype to refuse actions on equal or
 * higher members.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.FamilyAuditDialogBean;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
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

/**
 * 家族管理成员列表
 * 
 */
public class FamilyMemberFragment extends BaseFragment implements OnClickListener {
	
	 /**
	  * Static, so it is shared by every instance; it is set to true after a leadership transfer
	  * succeeds.
	  */
	 public static boolean silentRefresh = false;
	 /**
	  * Static flag set after a leadership transfer; the next onResume of any instance forces
	  * memberType to 5 and clears the flag.
	  */
	 public static boolean resetMtypeOnResume = false;

	private static final String TAG = "FamilyManagerMemberFragment";

	private TextView titleView; // 标题
	private TextView rightView;
	private StickyListHeadersListView memberListView;
	private SignedHttpClient netClient;
	/**
	 * Next page to request; a successful load sets it to the loaded page plus one.
	 */
	private int page = 0;
	private View rootView;
	private FamilyMemberAdapter memberAdapter;
	private TextView searchView;
	private View loadingView;// 加载布局

	private UserBase currentUser; // 当前用户

	private LinearLayout searchLayout;
	/**
	 * Viewer's own grade from the "mtype" argument; the values 4, 5 and 6 change what the grade
	 * dialog allows.
	 */
	private int memberType;
	private String familyId;
	/**
	 * Replaced from the adapter after each successful load; a tapped row's list position is used
	 * directly as an index here.
	 */
	private List<FamilyMemberInfo> members;// 家族成员列表
	/**
	 * Indexed by grade minus one, so grade 6 reads index 5.
	 */
	private List<String> gradeLabels;// 家族成员列表对应的等级标签
	/**
	 * Rows of the grade dialog, rebuilt each time it opens and handed by reference to
	 * GradeAdapter.
	 */
	private List<FamilyAuditDialogBean> gradeItems;
	/**
	 * Index into gradeItems and gradeValues; showGradeDialog overwrites the starting 10 before any
	 * request reads it.
	 */
	private int selectedGradeIndex = 10;
	private FamilyMemberInfo selectedMember;
	private String[] gradeOptions;
	/**
	 * Grade number for each dialog position, in descending order.
	 */
	private List<Integer> gradeValues;

	/**
	 * Set by onScroll when the last row is visible; the load trigger in onScrollStateChanged reads
	 * it.
	 */
	private boolean isAtBottom;
	/**
	 * False while a member request is in flight, so a scroll cannot start a second page load.
	 */
	private boolean canLoadMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindBackButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the search entry, which onClick disabled before it opened the search page.
		searchView.setEnabled(true);
	    if (resetMtypeOnResume) {
	        memberType = 5;
	        resetMtypeOnResume = false;
	    }
	    // Reloads page 0 on every resume, which replaces the adapter so changes made elsewhere
	    // appear.
	    loadMembers(0, familyId, false);
	}

	// 初始化参数和等级数据
	private void bindBackButton() {
		page = 0;
		netClient = new SignedHttpClient();
		Bundle topArguments = getArguments();
		// The arguments must carry a numeric "mtype"; Integer.valueOf throws on anything else.
		memberType = Integer.valueOf(topArguments.getString("mtype"));
		familyId = topArguments.getString("fid");
		currentUser = NineShowApplication.mUserBase;
		gradeOptions = getResources().getStringArray(R.array.grade_select);
		gradeValues = new ArrayList<Integer>();
		int gradeOptionsCount = gradeOptions.length;
		// Fills the grades in descending order, e.g. 6 options give [6,5,4,3,2,1], so position i
		// means grade length minus i, matching the dialog rows.
		while (gradeOptionsCount > 0) {
			gradeValues.add(gradeOptionsCount--);
		}
		gradeItems = new ArrayList<FamilyAuditDialogBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		initViews(rootView);

		return rootView;
	}

	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("管理成员");
		rightView = (TextView) view.findViewById(R.id.right_tv);
		rightView.setVisibility(View.GONE);
		searchView = (TextView) view.findViewById(R.id.family_search);
		searchView.setOnClickListener(this);
		// 搜索
		searchLayout = (LinearLayout) view.findViewById(R.id.family_search_ll);
		searchLayout.setVisibility(View.GONE);
		loadingView = view.findViewById(R.id.loading_layout);
		memberListView = (StickyListHeadersListView) view
				.findViewById(R.id.lv_content);

		// The wrapper pauses image loading while the list is dragged but not while it flings, and
		// it forwards every event to scrollListener.
		memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, false, scrollListener));

		memberListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (members.size() == 0) {
					return;
				}
				// The tapped member stays in a field because the dialog buttons and
				// postMemberAction read it later.
				selectedMember = members.get(position);
				showGradeDialog(selectedMember.getMtype(),
						selectedMember.getUid());
			}
		});

	}

	// 选择等级dialog
	private void showGradeDialog(String mtype, final String uid) {
		// Cleared because the same list backs every dialog opening.
		if (gradeItems != null)
			gradeItems.clear();
		// dialog
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog takes three quarters of the screen width, e.g. 1080 px gives 810 px.
		params.width = screenWidth * 3 / 4;
		window.setAttributes(params);
		View dialogView = getActivity().getLayoutInflater()
				.inflate(R.layout.family_manager_dialog_layout, null);
		window.setContentView(dialogView);
		// 控件
		TextView membersGradeTv = (TextView) dialogView
				.findViewById(R.id.family_manager_tv);
		membersGradeTv.setText("管理成员");
		TextView leaveFamilyTv = (TextView) dialogView
				.findViewById(R.id.family_manager_leave);
		leaveFamilyTv.setText("踢出家族");
		if (getActivity() != null) {
			leaveFamilyTv.setTextColor(getActivity().getResources()
					.getColor(R.color.public_selece_textcolor));
		}
		final TextView confirmButton = (TextView) dialogView
				.findViewById(R.id.txt_standard_dialog_confirm);
		TextView cancelButton = (TextView) dialogView
				.findViewById(R.id.txt_standard_dialog_cancel);
		View cancelLine = (View) dialogView.findViewById(R.id.dialog_line);
		ListView gradeListView = (ListView) dialogView
				.findViewById(R.id.family_manager_listView);
		// Converts the member's grade to its row, e.g. 6 options and mtype 3 give index 3, which
		// gradeValues maps back to 3.
		selectedGradeIndex = gradeOptions.length - Integer.parseInt(mtype);
		// 数据适配器
		if(memberType == 4){
			gradeListView.setVisibility(View.GONE);
			cancelLine.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
		}else{
	          int values = gradeOptions.length;
	            while (values > 0) {
	                FamilyAuditDialogBean familyAudit = new FamilyAuditDialogBean();
	                // Builds rows from the top grade down. For a viewer of grade 5 with 6 options,
	                // the rows for grades 6 and 5 are greyed out.
	                if (memberType == 5 && values > 4) {
	                    familyAudit.setDotStatus(1);
	                    familyAudit.setFontStatus(1);
	                    familyAudit.setIsClick(1);
	                } else if (memberType == 6 && Integer.parseInt(selectedMember.getMtype()) < 5
	                        && values > 5) {
	                    // A leader (6) looking at a member below 5 gets only the grade-6 row
	                    // greyed out; for a member of grade 5 that row stays open and leads to the
	                    // transfer branch.
	                    familyAudit.setDotStatus(1);
	                    familyAudit.setFontStatus(1);
	                    familyAudit.setIsClick(1);
	                } else {
	                    familyAudit.setDotStatus(2);
	                    familyAudit.setFontStatus(2);
	                    familyAudit.setIsClick(2);
	                }
	                // Marks the member's current grade as the chosen row.
	                if (Integer.parseInt(mtype) == values) {
	                    familyAudit.setDotStatus(3);
	                }
	                familyAudit.setSetGrade(gradeOptions[values - 1]);
	                gradeItems.add(familyAudit);
	                values--;
	            }
			final GradeAdapter gradeAdapter = new GradeAdapter(getActivity(), gradeItems);
			gradeListView.setAdapter(gradeAdapter);
			gradeListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View convertView,
						int position, long id) {
					// The tapped position becomes the grade that the confirm button will send.
					selectedGradeIndex = position;
					FamilyAuditDialogBean gradeitem = ((FamilyAuditDialogBean) gradeItems
							.get(position));
					// Clears every dot before marking the tapped row, so only one row shows as
					// chosen.
					if (memberType == 5) {
						for (int i = 0; i < gradeItems.size(); i++) {
							gradeItems.get(i).setDotStatus(2);
						}
					} else if (memberType == 6) {
						for (int i = 0; i < gradeItems.size(); i++) {
							gradeItems.get(i).setDotStatus(2);
						}
					}
					gradeitem.setDotStatus(3);
					// The adapter holds gradeItems itself, so these calls redraw the changed dots.
					gradeAdapter.notifyDataSetInvalidated();
					gradeAdapter.notifyDataSetChanged();
				}
			});
		}
		leaveFamilyTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "您确定要将"
						+ selectedMember.getNickname() + "踢出家族吗？",
						AppConstants.DIALOG_TYPE_CONFIRM, false, new CommonUtils.ConfirmCallback() {

							@Override
							public void confirm(String password) {
								Log.i("onClick", "confirm1");
								if (currentUser != null) {
									// Refuses to remove the viewer or anyone at an equal or higher
									// grade, e.g. grade 5 against grade 5.
									if (memberType <= Integer
											.parseInt(selectedMember
													.getMtype())) {
										CommonUtils.showToast("不能设踢除自己或高于自己的成员");
									} else {
										postMemberAction(false, uid);
									}
									// The dialog closes only when a user is logged in.
									dialog.dismiss();
								}
							}

							@Override
							public void cancle() {
							}
						});
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					// Uses the same rank rule as kicking before any grade change is sent.
					if (memberType <= Integer.parseInt(selectedMember
							.getMtype())) {
						CommonUtils.showToast("不能设置自己或高于自己的成员");
					} else if (memberType == 6 &&
							Integer.parseInt(selectedMember.getMtype()) == 5 &&
							gradeValues.get(selectedGradeIndex) == 6) {
						// A leader setting a grade-5 member to grade 6 hands over leadership, so a
						// second confirmation is asked first.
						CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "当前操作将转让族长身份,此操作不可逆转,是否确认操作？", AppConstants.DIALOG_TYPE_CONFIRM, false,new CommonUtils.ConfirmCallback() {
                            
                            @Override
                            public void confirm(String password) {
                                postMemberAction(true, uid);
                            }
                            
                            @Override
                            public void cancle() {
                            }
                        });
					} else {
						postMemberAction(true, uid);
					}
					// Closes the grade dialog at once; the transfer confirmation, if shown, stays
					// open on its own.
					dialog.dismiss();
				}
			}
		});
	}

	// 成员等级设置,踢除 请求
	private void postMemberAction(final boolean isSetHonor, String uid) {
		RequestParams params = new RequestParams();
		// Kick URL by default, with the token in the query string; a grade change replaces it
		// below.
		String URL = "https://api.showhost.example/family/familyManage/kickoutFamily"
				+ "?token=" + currentUser.getToken();
		if (isSetHonor) {
			URL = "https://api.showhost.example/family/familyManage/setMembersHonor"
					+ "?token=" + currentUser.getToken();
			params.put("fid", familyId);
			// Sends the grade behind the chosen row, e.g. index 1 with 6 options sends "5".
			params.put("type",
					String.valueOf(gradeValues.get(selectedGradeIndex)));
			params.put("uid", uid);
		} else {
			params.put("fid", familyId);
			params.put("uid", uid);
		}
		netClient.post(URL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The overlay is hidden before parsing, so a reply that cannot be parsed still
				// clears it.
				loadingView.setVisibility(View.GONE);
				if (responseString != null) {
					try {
						JSONObject json = new JSONObject(responseString);

						// optInt gives 0 when "code" is missing, while getString throws when
						// "message" is missing, and that ends in the "设置失败" toast.
						int code = json.optInt("code");
						String message = json.getString("message");
						if (code == 200) {
							if (isSetHonor) {
                                // Repeats the transfer test from the confirm button; afterwards
                                // the viewer's own grade drops to 5.
                                if (memberType == 6 && Integer.parseInt(selectedMember.getMtype()) == 5 && gradeValues.get(selectedGradeIndex) == 6) {
                                    // Label lookup uses grade minus one, e.g. grade 6 reads
                                    // gradeLabels[5].
                                    memberAdapter.updateMember(selectedMember, 3, String.valueOf(gradeValues.get(selectedGradeIndex)),gradeLabels.get(gradeValues.get(selectedGradeIndex) - 1));
                                    // Makes the next resume keep the viewer at grade 5, the same
                                    // value memberType takes here.
                                    resetMtypeOnResume = true; 
                                    memberType = 5;
                                    silentRefresh = true;
                                } else {
                                    memberAdapter.updateMember(selectedMember, 2, String.valueOf(gradeValues.get(selectedGradeIndex)),gradeLabels.get(gradeValues.get(selectedGradeIndex) - 1));
                                }

							} else {
								memberAdapter.updateMember(selectedMember,1, "", "");// 3表示是族长,2表示设置等级,1表示踢出家族
							}
						} else if (code == 5003) {
							CommonUtils.showToast("长老数量已达上限,不能超过3人！");
						}else if (code == 401) {
							CommonUtils.showToast("此成员已被其他管理踢除了!!!");
						} else if (code == 403) {
							CommonUtils.showToast("操作重复!!!");
						}else if(code == 6021){
							CommonUtils.showToast("此成员已被其他管理踢除了!!!");
						} else {
							ErrorCode.showMessage(getActivity(), code, message, null);
						}
					} catch (Exception e) {
						CommonUtils.showToast("设置失败");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responceString, Throwable error) {
				// Any transport failure gives the same timeout toast, and the overlay is cleared.
				CommonUtils.showToast("网络连接超时，请重试");
				loadingView.setVisibility(View.GONE);
			}

		});
	}

	// 加载成员内容
	private void loadMembers(final int page, final String fid,
			final boolean scrollRefresh) {
		// Turned back on only in onSuccess, so after a failure scrolling starts no new load until
		// a later load succeeds.
		canLoadMore = false;
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("page", String.valueOf(page));
		// Without a logged-in user the request goes out without a token.
		if (currentUser != null) {
			params.put("token", currentUser.getToken());
		}
		netClient.get("https://api.showhost.example/family/family/getFamilyMember", params,
				new BaseJsonHttpResponseHandler<FamilyMemberResult>() {

					@Override
					public void onStart() {
						super.onStart();
						// Scroll-triggered loads skip the full-screen loading overlay.
						if (!scrollRefresh) {
							loadingView.setVisibility(View.VISIBLE);
						}
					}

					// An empty body, or JSON that Gson cannot map, gives null because errors are
					// swallowed; onSuccess then shows the no-members toast.
					protected FamilyMemberResult parseMembers(
							String responseString, boolean arg1) {
						FamilyMemberResult familyMemberInfo = null;
						try {
							Gson gson = new Gson();
							if (!TextUtils.isEmpty(responseString)) {
								familyMemberInfo = gson.fromJson(
										responseString, FamilyMemberResult.class);
							}
						} catch (Exception e) {
						}
						return familyMemberInfo;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable arg2, String arg3,
							FamilyMemberResult familyMemberResult) {
						// The overlay is hidden only if this load showed it.
						if (!scrollRefresh) {
							loadingView.setVisibility(View.GONE);
						}
						CommonUtils.showToast("网络连接超时，请重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String arg2, FamilyMemberResult familyMemberResult) {
						if (familyMemberResult != null) {
							// Page 0 rebuilds the adapter from scratch instead of adding to the
							// old one.
							if (page == 0 && familyMemberResult.getData() != null) {
								familyMemberResult.getData().handlerResult();
								// The adapter needs a Context, so a reply that arrives after the
								// fragment is detached is dropped.
								if (getActivity() != null) {
									memberAdapter = new FamilyMemberAdapter(getActivity(), familyMemberResult, true);
									members = memberAdapter.getMembers();
									gradeLabels = memberAdapter.getGradeNames();
									memberListView.setAdapter(memberAdapter);
								}
							} else {
								 // Later pages add elders and members to the existing adapter and
								 // then refresh the local lists from it.
								 if (familyMemberResult.getData() != null) {
									 familyMemberResult.getData().handlerResult();
				                        if(familyMemberResult.getData().getHonor() != null){
				                            memberAdapter.setHonor(familyMemberResult.getData().getHonor());       // 添加家族长老
				                        }    
				                        if(familyMemberResult.getData().getMember() != null){
				                            memberAdapter.addMembers(familyMemberResult.getData().getMember());          // 添加家族成员
				                            members = memberAdapter.getMembers();
				                            gradeLabels = memberAdapter.getGradeNames();
				                        }   
                                    } else {
                                    	CommonUtils.showToast("没有家族成员！");
                                    }
							}

						}else{
							CommonUtils.showToast("没有家族成员！");
						}
						if (!scrollRefresh) {
							loadingView.setVisibility(View.GONE);
						}
						canLoadMore = true;
						// The page advances after any successful reply, including one with no
						// data.
						FamilyMemberFragment.this.page = page + 1;
						// Cleared so that a new idle event at the bottom is needed before the next
						// page loads.
						isAtBottom = false;
					}

					@Override
					protected FamilyMemberResult parseResponse(String arg0, boolean arg1)
							throws Throwable {
						// Parsing is delegated to parseMembers, so a bad body turns into a null
						// result rather than a failure.
						return parseMembers(arg0, arg1);
					}
				});
	}

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The bottom is reached when the last row is visible, e.g. first 5 plus 10 visible
			// equals 15 rows in total.
			if (totalItemCount > 0
					&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
				isAtBottom = true;
			} else {
				isAtBottom = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when scrolling settles at the bottom and no other load is
			// running.
			if (isAtBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& canLoadMore) {
				loadMembers(page, familyId, true);
			}
		}
	};

	@Override
	protected View createView(LayoutInflater inflater) {
		// Layout that the base class's onCreateView inflates into rootView.
		return inflater.inflate(R.layout.family_member_layout, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept root view from its current parent, if it has one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	// 搜索成员的点击事件
	@Override
	public void onClick(View view) {
		Intent intent;

		switch (view.getId()) {
		case R.id.family_search: // 搜索成员的点击事件
			if (getActivity() != null) {
				// Opens the search page as a SubPageActivity that hosts
				// FamilyMemberSearchFragment, passing the family id and the viewer's grade as
				// strings.
				intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT",
						FamilyMemberSearchFragment.class);
				Bundle searchMember = new Bundle();
				searchMember.putString("fid", familyId);
				searchMember.putString("mtype", "" + memberType);
				intent.putExtra("bundle", searchMember);
				getActivity().startActivity(intent);
				// Disabled so repeated taps cannot open several search pages; onResume enables it
				// again.
				searchView.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the rows of the grade dialog from FamilyAuditDialogBean status values, reading the
	 * caller's list directly so changes made elsewhere show after a notify.
	 */
	class GradeAdapter extends BaseAdapter {
		Context context;
		List<FamilyAuditDialogBean> items;

		public GradeAdapter(Context context,
				List<FamilyAuditDialogBean> listItems) {
			this.context = context;
			this.items = listItems;
		}

		public int getCount() {
			// A null list counts as empty.
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder in their tag and skip a new inflate and lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.family_manager_audit_dialog_item, null);
				holder.itemLayout = ((LinearLayout) convertView
						.findViewById(R.id.family_dialog_item));
				holder.dotView = ((ImageView) convertView
						.findViewById(R.id.dot));
				holder.gradeView = ((TextView) convertView
						.findViewById(R.id.setGrade));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.gradeView
					.setText(this.items.get(position)
							.getSetGrade());

			FamilyAuditDialogBean aitems = this.items.get(position);
			// Dot status 1 means unavailable, 2 means not chosen, and 3 means chosen; any other
			// value leaves the recycled image unchanged.
			if (aitems.getDotStatus() == 1) {
				holder.dotView.setImageResource(R.drawable.choice_no);
			} else if (aitems.getDotStatus() == 2) {
				holder.dotView.setImageResource(R.drawable.choice_default);
			} else if (aitems.getDotStatus() == 3) {
				holder.dotView.setImageResource(R.drawable.choice);
			}

			// Font status 1 greys the text and 2 uses the normal colour; colours come from
			// getActivity(), so the fragment must be attached.
			if (aitems.getFontStatus() == 1) {
				holder.gradeView.setTextColor(getActivity().getResources().getColor(
						R.color.family_dialog_item_grey));
			} else if (aitems.getFontStatus() == 2) {
				holder.gradeView.setTextColor(getActivity().getResources().getColor(
						R.color.family_tv_color));
			}

			// Rows with isClick 1 make their layout clickable and focusable, so taps there are
			// handled by the layout and not by the list's item click handler.
			if (aitems.getIsClick() == 1) {
				holder.itemLayout.setClickable(true);
				holder.itemLayout.setFocusable(true);
			} else {
				holder.itemLayout.setClickable(false);
				holder.itemLayout.setFocusable(false);
			}
			return convertView;
		}

		/**
		 * Caches the three views of a row so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			LinearLayout itemLayout;
			ImageView dotView;
			TextView gradeView;
		}

	}
	
}
