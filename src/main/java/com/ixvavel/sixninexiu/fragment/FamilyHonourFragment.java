/*
 * Loads one family's honour rankings and shows three ranks, each formatted as "第N名". onCreateView
 * inflates the layout through the base class and calls initViews, which reads the "fid" argument
 * and binds the views. It then calls loadHonour, which posts a signed request for that family id.
 * The response handler toggles the loading layout and fills the three rank texts from the
 * response's "data" object.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 家族荣誉页面
 */
public class FamilyHonourFragment extends BaseFragment{
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = super.onCreateView(inflater, container, savedInstanceState);
	    initViews(view);
	    loadHonour(familyId);
	    return view;
	  }
	  
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
	  }
	  
	  @Override
	  protected View createView(LayoutInflater inflater) {    
	    // No parent is passed, so the inflated layout is not attached here; the base onCreateView
	    // receives this view and returns it.
	    return inflater.inflate(R.layout.family_honour, null);
	  }
	
	  private TextView titleView;//标题布局
	  private TextView consumeText;
	  private TextView anchorNumsText;
	  private TextView richNumsText;
	  private String familyId;
	  private View loadingLayout;
	  
	 private void initViews(View view) {
		 // The arguments Bundle must be present and carry "fid"; loadHonour runs right after this
		 // and uses the value.
		 familyId =  getArguments().getString("fid");
		 titleView = (TextView)view.findViewById(R.id.title);
	     titleView.setText("家族排行");
		 view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		 view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);
		 loadingLayout = view.findViewById(R.id.loading_layout);
		 // The loading layout is visible from the moment the view exists, before the request's
		 // onStart runs.
		 loadingLayout.setVisibility(View.VISIBLE);
		 consumeText = (TextView) view.findViewById(R.id.tv_consume);
		 anchorNumsText = (TextView) view.findViewById(R.id.tv_anchorNums);
		 richNumsText = (TextView) view.findViewById(R.id.tv_richNums);
	 }
	 
	 /**
	  * 家族荣誉排行
	  */
	 private void loadHonour(String fid) {
		SignedHttpClient httpClient = new SignedHttpClient();
		RequestParams params = new RequestParams();
		// The family id goes into the URL query string, so the params object stays empty.
		httpClient.post("http://api.liveshow.example/family/family/familyHonor?fid=" + fid, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The loading layout is hidden before parsing, so it stays hidden even if the JSON
				// turns out to be invalid.
				loadingLayout.setVisibility(View.GONE);
				if (responseString != null) {
					org.json.JSONObject response;
					try {
						// Rank values are read from the nested "data" object, not from the top
						// level. A missing or non-object "data" throws JSONException.
						response = new org.json.JSONObject(responseString).getJSONObject("data");
						if (response != null) {
							// getString also converts a numeric value, so consume 3 becomes "第3名".
							consumeText.setText("第" + response.getString("consume") + "名");
							anchorNumsText.setText("第" + response.getString("anchorNums") + "名");
							richNumsText.setText("第" + response.getString("richNums") + "名");

						}
					} catch (JSONException e) {
						// On a parse error the rank texts keep their layout defaults and no
						// message is shown.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadingLayout.setVisibility(View.GONE);
				// Every failure shows the same timeout toast, whatever the status code.
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	 
}
