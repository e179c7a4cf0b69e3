/*
 * Shows a room's fan ranking: the first three entries fill a podium header at the top of a
 * ListView, and any further entries go to the list below it. The view tree is built once in
 * onCreateView and cached in rootView. onActivityCreated then reads roomId from the arguments and
 * starts the ranking request. The request callbacks toggle loadingView and hand the list to
 * showRanking, or show the empty view when there is no data. showRanking depends on the header and
 * list fields that bindBackButton sets.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.RankAdapter;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.MBRankResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

import org.apache.http.Header;

public class MbRankFragment extends BaseFragment {
	
	/**
	 * Kept across onCreateView calls, so the same view tree and header are reused rather than
	 * inflated again.
	 */
	private View rootView;

	/**
	 * Sent as the "rid" request parameter; nothing is requested when it is null or empty.
	 */
	private String roomId;
	private ListView listView;
	private RankAdapter rankAdapter;
	private LinearLayout emptyView;
	
	private LinearLayout oneRankLayout;
	private LinearLayout twoRankLayout;
	private LinearLayout threeRankLayout;
	
	private ImageView grayBackground;
	
	private TextView oneNameText;
	private TextView twoNameText;
	private TextView threeNameText;
	private TextView threeMoneyText;
	private TextView oneMoneyText;
	private TextView twoMoneyText;
	
	private CircularImageView oneHeadImage;
	private CircularImageView twoHeadImage;
	private CircularImageView threeHeadImage;

	private View loadingView;
	
	private TextView titleText;
	/**
	 * Podium header inflated once together with rootView. It holds the three rank slots and the
	 * gray background.
	 */
	private View headerView;
	private View spareView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// roomId stays null when getArguments() returns null. The request below is then skipped.
		if(getArguments() != null){
			roomId = getArguments().getString("roomId");
		}
		
		// onCreateView has run by this point in the fragment lifecycle, so listView and
		// loadingView are bound before the request callbacks touch them.
		if (!TextUtils.isEmpty(roomId)) {
			getBroadcastManager();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Header inflation and view binding happen only on the first call, so the header is added
		// to the list exactly once.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			headerView = inflater.inflate(R.layout.mb_rank_head_view, null);
			bindBackButton();
		}

		return rootView;
	}
	
	/**
	 * Looks up every view the request callbacks and showRanking use: list, loading layout, title,
	 * empty view, and the three podium slots in the header.
	 */
	private void bindBackButton() {
		listView = (ListView) rootView.findViewById(R.id.mb_rank_lv);
		loadingView = rootView.findViewById(R.id.loading_layout);
		
		titleText = (TextView) rootView.findViewById(R.id.title);
		if(getActivity() != null){
			titleText.setText(getActivity().getResources().getString(R.string.mb_rank_title));
		}
		
		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		// The header is added here, before showRanking sets any adapter.
		listView.addHeaderView(headerView);
		
		emptyView = (LinearLayout) rootView.findViewById(R.id.mb_emptyview);
		
		twoRankLayout = (LinearLayout) headerView.findViewById(R.id.rank_two);
		oneRankLayout = (LinearLayout) headerView.findViewById(R.id.rank_one);
		threeRankLayout = (LinearLayout) headerView.findViewById(R.id.rank_three);
		
		twoHeadImage = (CircularImageView) headerView.findViewById(R.id.rank_two_head);
		twoNameText = (TextView) headerView.findViewById(R.id.rank_two_name);
		twoMoneyText = (TextView) headerView.findViewById(R.id.rank_two_money);
		
		oneHeadImage = (CircularImageView) headerView.findViewById(R.id.rank_one_head);
		oneNameText = (TextView) headerView.findViewById(R.id.rank_one_name);
		oneMoneyText = (TextView) headerView.findViewById(R.id.rank_one_money);
		
		threeHeadImage = (CircularImageView) headerView.findViewById(R.id.rank_three_head);
		threeNameText = (TextView) headerView.findViewById(R.id.rank_three_name);
		threeMoneyText = (TextView) headerView.findViewById(R.id.rank_three_money);
		
		grayBackground = (ImageView) headerView.findViewById(R.id.rank_backgroud_gray);
	}

	private void getBroadcastManager() {
		// Without an attached activity no request is sent and the loading view stays as it is.
		if(getActivity() != null){
			SignedHttpClient httpClient = new SignedHttpClient();

			RequestParams params = new RequestParams();
			params.put("rid", roomId);

			httpClient.get("http://api.liveroom.example/room/getroomfans", params, new BaseJsonHttpResponseHandler<MBRankResultInfo>() {
				@Override
				protected MBRankResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return parseBody(rawJsonData, isFailure);
				}

				@Override
				public void onStart() {
					super.onStart();
					loadingView.setVisibility(View.VISIBLE);
				}

				// Returns null when the body is not valid JSON, after showing an error toast;
				// onSuccess then receives null.
				protected MBRankResultInfo parseBody(String rawJsonData, boolean isFailure) throws Throwable {
					LogUtil.log("MBRankFragment", "rawJsonData" + rawJsonData);
					Gson gson = new GsonBuilder().create();
					MBRankResultInfo result = null;
					try {
						result = gson.fromJson(rawJsonData, MBRankResultInfo.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						ToastUtil.show(getActivity(), "数据解析异常，请重试");
					}
					return result;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MBRankResultInfo response) {
					loadingView.setVisibility(View.GONE);
					// Code 200 with a non-empty day list fills the ranking. Code 200 with a
					// missing or empty list removes the header and falls back to emptyView. No
					// adapter is set on that path, so the list has no rows and the empty view is
					// shown.
					if (response != null && response.getCode() == 200) {
						if(response.getData() != null && response.getData().getDay() != null && response.getData().getDay().size() >0){
							showRanking(response.getData().getDay());
						}else{
							//空
							listView.removeHeaderView(headerView);
							listView.setEmptyView(emptyView);
						}
					}else if(response != null){
						ToastUtil.show(getActivity(), response.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MBRankResultInfo errorResponse) {
					loadingView.setVisibility(View.GONE);
					ToastUtil.show(getActivity(), "网络连接超时，请重试");
				}

			});
		}
		
	}

	/**
	 * Requires a non-empty list; onSuccess only calls it when size > 0. With 5 entries, entries
	 * 0..2 fill the podium and subList(3, 5) gives the adapter the 2 remaining ones with the flag
	 * true. With 1 to 3 entries, empty podium slots get placeholder text and the adapter gets the
	 * whole list with the flag false.
	 */
	private void showRanking(List<UserBase> data){
		if(data.size() == 1){
			fillFirstPlace(data.get(0));
			fillSecondPlace(null);
			fillThirdPlace(null);
		}else if(data.size() == 2){
			fillFirstPlace(data.get(0));
			fillSecondPlace(data.get(1));
			fillThirdPlace(null);
		}else if(data.size() == 3){
			fillFirstPlace(data.get(0));
			fillSecondPlace(data.get(1));
			fillThirdPlace(data.get(2));
		}else{
			fillFirstPlace(data.get(0));
			fillSecondPlace(data.get(1));
			fillThirdPlace(data.get(2));
			
			// subList is a view backed by data, not a copy.
			List<UserBase> list = data.subList(3, data.size());
			
			rankAdapter = new RankAdapter(getActivity(), list, true);
			listView.setAdapter(rankAdapter);
		}
		
		if (data.size() <= 3) {
			rankAdapter = new RankAdapter(getActivity(), data, false);
			listView.setAdapter(rankAdapter);
		}
	}
	
	/**
	 * A null user clears the avatar with an empty URL, shows the placeholder name and blanks the
	 * amount. fillFirstPlace and fillSecondPlace follow the same pattern for their own slots.
	 */
	private void fillThirdPlace(UserBase third) {
		if (third != null) {
			NineShowApplication.displayImage(threeHeadImage, third.getHeadimage120());
			threeNameText.setText(third.getNickname());
			// String concatenation turns the total into text whatever its numeric type.
			threeMoneyText.setText("" + third.getTotalprice());
		} else {
			NineShowApplication.displayImage(threeHeadImage, "");
			threeNameText.setText("虚位以待");
			threeMoneyText.setText("");
		}
	}
	
	private void fillSecondPlace(UserBase second) {
		if (second != null) {
			NineShowApplication.displayImage(twoHeadImage, second.getHeadimage120());
			twoNameText.setText(second.getNickname());
			twoMoneyText.setText("" + second.getTotalprice());
		} else {
			NineShowApplication.displayImage(twoHeadImage, "");
			twoNameText.setText("虚位以待");
			twoMoneyText.setText("");
		}
	}
	
	private void fillFirstPlace(UserBase first) {
		if (first != null) {
			NineShowApplication.displayImage(oneHeadImage, first.getHeadimage120());
			oneNameText.setText(first.getNickname());
			oneMoneyText.setText("" + first.getTotalprice());
		} else {
			NineShowApplication.displayImage(oneHeadImage, "");
			oneNameText.setText("虚位以待");
			oneMoneyText.setText("");
		}
	}

	@Override
	public void onDestroy() {
		// rootView is cached and returned again from onCreateView. Detaching it from its old
		// parent keeps a later container from receiving a view that already has a parent, which
		// Android rejects.
		super.onDestroy();
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.mb_rank, null);
	}
	
	@Override
	public String getPageName() {
		return "手机直播间排行";
	}
	
}
