/*
 * Shows the shop's vehicles as an expandable list grouped by category, one group per key of the
 * server's data object. On activity creation it either rebinds categories already held in carDatas
 * or posts a request for the list. The response callback parses each category's JSON array with
 * Gson, sorts the groups and signals the main-thread handler, which builds the adapter and expands
 * every group. The handler has to exist before the request is sent, because the callback sends to
 * it as soon as parsing ends.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CarExpandableAdapter;
import com.ixvavel.sixninexiu.bean.Car;
import com.ixvavel.sixninexiu.bean.CarDatas;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城座驾列表
 */
public class CarListFragment extends ReceiverFragment{

	private ExpandableListView carListView;
	/**
	 * Kept on the fragment instance, so a later onActivityCreated can rebind without a new
	 * request; null or empty means nothing has loaded yet.
	 */
	private ArrayList<CarDatas> carDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View View = inflater.inflate(R.layout.shop_car_layout2, null);
		initViews(View);
		return View;
	}

	private Handler handler;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built before getBroadcastManager runs below, because the request callback sends
		// MSG_LOAD_CARS to it; a Handler made without a Looper argument delivers on the thread
		// that creates it, here the main thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_LOAD_CARS:
					if(getActivity()!=null){
						CarExpandableAdapter carExpandablieAdapter = new CarExpandableAdapter(getActivity(),carDatas);
						carListView.setAdapter(carExpandablieAdapter);
						// Every group is expanded so all vehicles show without tapping a header.
						for(int i=0;i<carDatas.size();i++){
							carListView.expandGroup(i);
						}
					}
					// A null indicator removes the default expand/collapse arrow from group rows.
					carListView.setGroupIndicator(null);
					break;
				}
			}
		};
		// Data loaded earlier is rebound straight away, with no network request.
		if(carDatas!=null&&carDatas.size()>0&&getActivity()!=null){
			CarExpandableAdapter carExpandablieAdapter = new CarExpandableAdapter(getActivity(),carDatas);
			carListView.setAdapter(carExpandablieAdapter);
			for(int i=0;i<carDatas.size();i++){
				carListView.expandGroup(i);
			}
			carListView.setGroupIndicator(null);
		}else{
			getBroadcastManager();
		}
	}
	private void initViews(View v) {
		
		
		carListView = (ExpandableListView) v.findViewById(R.id.shop_car_listView);
		
	}
	private static final int MSG_LOAD_CARS = 1;
	/**
	 * 获取座驾列表
	 */
	private void getBroadcastManager() {
		if(null == carDatas  || carDatas.size() <= 0 ) {
			SignedHttpClient client = new SignedHttpClient();
			client.post( "http://api.liveshow.example/shop/getCarList" , new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.optInt("code");
						// Only a code of 200 replaces carDatas; other codes leave it untouched and
						// send no message.
						if(code==200){
							String dataJson =  jsonObject.optString("data");
							JSONObject json = new JSONObject(dataJson);
							carDatas = new ArrayList<CarDatas>();
							// Each key is a category title and its value a JSON array string of
							// cars; the sort below fixes the group order.
							Iterator<String> keys = json.keys();
							while(keys.hasNext()){
								String name = keys.next();
								String carListJson = json.getString(name);
								ArrayList<Car> carList = parseCarList(carListJson);
								CarDatas carData = new CarDatas();
								carData.setTitle(name);
								carData.setData1(carList);
								carDatas.add(carData);
								System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
								// Sorting runs after each add, so the list is fully ordered once
								// the loop ends.
								Collections.sort(carDatas, new CarTypeComparator());
							}
							handler.sendEmptyMessage(MSG_LOAD_CARS);
						}
					} catch (JSONException e) {
						// A malformed body is only logged; no message is sent, so the list stays
						// unbound.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response,
						Throwable throwable) {
					// The toast is shown only while the fragment is attached.
					if(getActivity()!=null){
						CommonUtils.showToast("网络连接超时");
					}
				}

			});
		}
	}
	
	/**
	 * Orders categories by the type of their first car, ascending, with null or empty car lists
	 * placed last. Example: first-car types 3 and 1 give 3 - 1 = 2, so the type-1 group comes
	 * first; an empty group against a filled one returns 1 or -1 to push it to the end, and two
	 * empty groups compare equal.
	 */
	class CarTypeComparator implements Comparator{

		@Override
		public int compare(Object first, Object second) {
			boolean firstEmpty = isEmptyCategory(first);
			boolean secondEmpty = isEmptyCategory(second);
			if(firstEmpty || secondEmpty){
				return firstEmpty == secondEmpty ? 0 : (firstEmpty ? 1 : -1);
			}
			return ((Car) ((CarDatas) first).getData1().get(0)).getType()-((Car) ((CarDatas) second).getData1().get(0)).getType();
		}

		private boolean isEmptyCategory(Object data) {
			List<?> list = ((CarDatas) data).getData1();
			return list == null || list.isEmpty();
		}
		
	}

	/**
	 * Returns null for an empty string or for JSON that Gson can't map to a list of Car;
	 * isEmptyCategory then treats that category as empty, so it sorts last.
	 */
	private ArrayList<Car> parseCarList(String carListJson) {
		ArrayList<Car> carList = null;
		if(CommonUtils.isNotEmpty(carListJson)){
			Gson gson = new GsonBuilder().create();
			try {
				carList = gson.fromJson(carListJson, new TypeToken<ArrayList<Car>>(){}.getType());
			} catch (JsonSyntaxException e) {
				carList = null;
				e.printStackTrace();
			}
		}
		return carList;
	}
	
	@Override
	public String getPageName() {
		return "商城座驾";
	}

	
}
