/*
 * Start screen for going live from a phone: only a logged-in user whose is_anchor is 1 gets past
 * onCreate, and everyone else is sent to login or told they must be a signed anchor. While the
 * user types a slogan, a location client asks once for the position, and onReceiveLocation fills
 * the latitude, longitude and province fields. When the user taps start, LiveState.enterRoom
 * fetches the user's own room. showLiveRoom then hides the prepare layout and adds
 * PlayLiveRoomFragment with those fields as arguments. From then on the back key goes to that
 * fragment.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomCallback;
import com.ixvavel.sixninexiu.common.util.LiveState;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.fragment.PlayLiveRoomFragment;
import com.ixvavel.sixninexiu.login.LoginActivity;

/**
 * 手机开播页（手机直播列表的"我要直播"、发现页的"我要直播"）：只有签约主播（is_anchor == 1）能开播。
 * 先填直播标题并定位，点"开始直播"后取主播自己房间的信息，再把开播页 PlayLiveRoomFragment 放进来，
 * 交给它 roominfo、slogan、location、province、latitude、longitude；返回键交给它的 onKeyBack。
 */
public class MBPhoneLiveActivity extends FragmentActivity implements View.OnClickListener, BDLocationListener {

	private View prepareLayout;
	private EditText sloganEdit;
	private TextView locationText;
	private LocationClient locationClient;
	/**
	 * Stays "" until a fix with a province arrives, so the fragment may receive an empty province
	 * and location.
	 */
	private String province = "";
	/**
	 * Both coordinates stay 0.0 if no location ever arrives or it arrives as null.
	 */
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The login and anchor checks return before any view or location client is created, which
		// is why onDestroy has to test locationClient for null.
		if (NineShowApplication.mUserBase == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		if (NineShowApplication.mUserBase.getIs_anchor() != 1) {
			ToastUtil.show(this, "成为签约主播才能开播哦~");
			finish();
			return;
		}
		setContentView(R.layout.mb_phonelive_activity);
		prepareLayout = findViewById(R.id.ll_phonelive_prepare);
		sloganEdit = (EditText) findViewById(R.id.et_phonelive_slogan);
		locationText = (TextView) findViewById(R.id.tv_phonelive_location);
		findViewById(R.id.bt_phonelive_start).setOnClickListener(this);
		findViewById(R.id.iv_phonelive_close).setOnClickListener(this);

		locationClient = new LocationClient(NineShowApplication.applicationContext);
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// The listener stops the client after the first result, so only one position is used per
		// visit.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location leaves the coordinates untouched instead of overwriting them.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		if (location != null && !TextUtils.isEmpty(location.getProvince())) {
			province = location.getProvince();
			locationText.setText(province);
		} else {
			locationText.setText("定位失败");
		}
		// Stopping here after the first answer, whether it succeeded or failed, keeps the client
		// from delivering further updates while the user is live.
		locationClient.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_phonelive_start:
			// Ignores a second quick tap so that two enterRoom requests are not started.
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			startLive();
			break;
		case R.id.iv_phonelive_close:
			finish();
			break;
		}
	}

	private void startLive() {
		// Enters the room whose id is the logged-in anchor's own rid.
		LiveState.enterRoom(NineShowApplication.mUserBase.getRid(), new EnterRoomCallback() {
			@Override
			public void onSuccess(EnterRoomResultInfo result) {
				// The answer can arrive after the user closed the screen, and adding a fragment to
				// a finishing activity is skipped.
				if (isFinishing()) {
					return;
				}
				showLiveRoom(result.getData());
			}

			@Override
			public void onError(String code, String message) {
				ToastUtil.show(MBPhoneLiveActivity.this, message);
			}
		});
	}

	private void showLiveRoom(RoomInfo roomInfo) {
		Bundle args = new Bundle();
		args.putSerializable("roominfo", roomInfo);
		args.putString("slogan", sloganEdit.getText().toString().trim());
		// Both "location" and "province" carry the same province text; latitude and longitude are
		// 0.0 when no fix came in.
		args.putString("location", province);
		args.putString("province", province);
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);
		PlayLiveRoomFragment fragment = new PlayLiveRoomFragment();
		fragment.setArguments(args);
		prepareLayout.setVisibility(View.GONE);
		// The fragment is added on top of the hidden prepare layout in the container that
		// getLiveFragment later looks up.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_phonelive_container, fragment)
				.addToBackStack(null).commit();
	}

	private Fragment getLiveFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fl_phonelive_container);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getLiveFragment();
		// While the live fragment is present, the back key is always consumed here and never
		// reaches the default activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof PlayLiveRoomFragment) {
			// 开播中返回键不直接退出：由开播页决定收起面板还是询问是否结束直播
			((PlayLiveRoomFragment) fragment).onKeyBack(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}
}
