/*
 * Builds the publish list once from the intent, shows it in a grid with no selection badges, and
 * on publish posts the typed text with every picture that decodes. publish stops early without a
 * logged-in user, with an empty list, or when no picture decodes. It encodes each decoded picture
 * into one comma-joined Base64 string and posts it through SignedHttpClient. The response handler
 * owns the loading dialog: onStart creates and shows it, and both outcome callbacks remove it
 * through dismissLoading before acting on the result.
 */
package com.ixvavel.sixninexiu.view.photowings;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.broadcast.EventBus;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 发布图片动态：selectType 1 是刚拍的一张（"takePhotoPath"，放在 "picIndex" 处），2 是相册选的几张
 * （"photoList"）。写几句话后发布，图片压缩后以 Base64 随动态一起发出；发布成功后广播 "PhotoShareActivity"，
 * 动态列表据此刷新
 */
public class ShowMorePicActivity extends BaseActivity {

	/**
	 * Filled once in setContentView from photoList, or empty, with the taken photo possibly
	 * inserted; the adapter and publish both read it.
	 */
	private ArrayList<String> photos;
	private EditText contentInput;
	/**
	 * Stays null until a request's onStart creates it, and stays null if the screen was finishing
	 * at that point.
	 */
	private Dialog loadingDialog;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_show_more_pic);
		photos = getIntent().getStringArrayListExtra("photoList");
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		// The default of 2 sends an intent with no selectType down the album path; a type-1 intent
		// that lacks takePhotoPath adds nothing either.
		if (getIntent().getIntExtra("selectType", 2) == 1 && getIntent().getStringExtra("takePhotoPath") != null) {
			// Clamped to 0..size so add never throws: with an empty list and picIndex 3, index =
			// min(max(3, 0), 0) = 0; with two photos and picIndex -1 it becomes 0.
			int index = Math.min(Math.max(getIntent().getIntExtra("picIndex", 0), 0), photos.size());
			photos.add(index, getIntent().getStringExtra("takePhotoPath"));
		}
		contentInput = (EditText) findViewById(R.id.et_content);
		((GridView) findViewById(R.id.photo_grid)).setAdapter(new PhotoAdapter());
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		// Publishing needs a logged-in user; the token read below comes from this object.
		if (NineShowApplication.mUserBase == null) {
			CommonUtils.showLoginDialog(this, getString(R.string.login_dynam));
			return;
		}
		if (photos.isEmpty()) {
			ToastUtil.show(this, "请选择图片");
			return;
		}
		// Decoding and Base64 encoding run on the main thread before the request starts.
		StringBuilder images = new StringBuilder();
		for (String path : photos) {
			Bitmap bitmap = CommonUtils.decodeBitmap(path);
			if (bitmap != null) {
				// Pictures that fail to decode are skipped, and a comma goes only between
				// successful ones: for paths A, B, C with B failing, the result is "A,C".
				images.append(images.length() > 0 ? "," : "").append(CommonUtils.bitmapToBase64(bitmap));
			}
		}
		// Stops here when every picture failed to decode, so no request is sent without images.
		if (images.length() == 0) {
			ToastUtil.show(this, "图片读取失败");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("type", 1);
		// Trimmed text; an empty string is sent as is, since only the images are required.
		params.put("content", contentInput.getText().toString().trim());
		params.put("img_str", images.toString());
		// The token goes in the query string of the URL rather than in params.
		String url = "http://api.liveshow.example/dynamic/dynamic/addDynamic?token=" + NineShowApplication.mUserBase.getToken();
		new SignedHttpClient().post(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				// No dialog is created while finishing; dismissLoading then sees null and does
				// nothing.
				if (!isFinishing()) {
					loadingDialog = CommonUtils.createLoadingDialog(ShowMorePicActivity.this, "发布中……", false);
					loadingDialog.show();
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) {
				try {
					// Malformed JSON gives null instead of an exception; onSuccess then only
					// dismisses the dialog and shows no toast.
					return new Gson().fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				dismissLoading();
				// Only code 200 counts as published; any other parsed code shows the server's
				// message, or a generic failure text when the message is empty.
				if (response != null && response.getCode() == 200) {
					ToastUtil.show(ShowMorePicActivity.this, "发布成功");
					// Sent before finish, so the list screen is told even as this screen closes.
					EventBus.getInstance().sendBroadcast("PhotoShareActivity", 1048581, new Bundle());
					finish();
				} else if (response != null) {
					ToastUtil.show(ShowMorePicActivity.this, TextUtils.isEmpty(response.getMessage()) ? "发布失败" : response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				dismissLoading();
				// Every failure, whatever its status code or cause, shows the same network-timeout
				// toast.
				ToastUtil.show(ShowMorePicActivity.this, "网络连接超时，请重试");
			}
		});
	}

	private void dismissLoading() {
		// Covers a dialog that was never created and one that is already gone.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ShowMorePicActivity.this, R.layout.item_photo_pick, null);
				// Done only when inflating: recycled cells come from this same adapter, so their
				// badge is already hidden.
				convertView.findViewById(R.id.tv_check).setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage("file://" + photos.get(position),
					(ImageView) convertView.findViewById(R.id.iv_photo));
			return convertView;
		}
	}
}
