/*
 * Lets a family manager edit one of three family fields (the notice, the poster background or the
 * description), chosen by the numeric "type" argument. For text fields, the edit box content is
 * length-checked and posted with the family id. For the poster, the user takes or picks a photo,
 * the system crop screen returns a 4:3 bitmap, and the bitmap is uploaded as base64. The returned
 * image address is kept in posterUrl, and submitting then sends that address. Views are bound in
 * onCreateView before initData configures them in onActivityCreated, and the shared progressDialog
 * field holds whichever loading dialog is current.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家族管理编辑
 */
public class FamilyEditFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "FamilyManagerEditFragment";

	private TextView titleView;
	private TextView submitView;
	private EditText introEditText;
	private ImageView posterView;
	private Button confirmButton;

	private String inputText;
	/**
	 * Stays null until a poster upload succeeds; in poster mode submitting is refused while it is
	 * null.
	 */
	private String posterUrl;
	private String familyName;

	/**
	 * 1 is the notice, 2 the poster and 3 the description; any other value keeps the title set in
	 * initViews.
	 */
	private int familyType;
	private String familyId;
	private UserBase userBase;
	private SignedHttpClient httpClient;
	private Dialog progressDialog;

	/**
	 * Static, so the value outlives this fragment instance. It is set true after a successful
	 * submit and false when a submit fails.
	 */
	public static boolean posterSaved = false;

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_manager_edit, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		// Poster mode hides the text box, so the keyboard is kept hidden there.
		if (familyType != 2)
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initData() {
		httpClient = new SignedHttpClient();
		Bundle arguments = getArguments();
		familyId = arguments.getString("fid");
		if (arguments != null) {
			// Integer.valueOf needs "type" to be a decimal string such as "2"; anything else
			// throws NumberFormatException.
			familyType = Integer.valueOf(arguments.getString("type"));
			// The uid of this user becomes part of the poster upload path.
			userBase = NineShowApplication.mUserBase;
		}
		if (familyType == 1) {
			titleView.setText("编辑公告");
			submitView.setText("发布");
		} else if (familyType == 2) {
			titleView.setText("编辑海报");
			submitView.setText("提交");
			introEditText.setVisibility(View.GONE);
			posterView.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
		} else if (familyType == 3) {
			titleView.setText("编辑介绍");
			submitView.setText("发布");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		// Placeholder title, replaced by initData for types 1 to 3.
		titleView.setText(getResources().getString(R.string.family_manager_audit));
		submitView = (TextView) view.findViewById(R.id.right_tv);
		submitView.setVisibility(View.VISIBLE);
		submitView.setOnClickListener(this);
		introEditText = (EditText) view.findViewById(R.id.family_editor_et);
		posterView = (ImageView) view.findViewById(R.id.family_default_poster_iv);
		confirmButton = (Button) view.findViewById(R.id.family_surebtn);
		confirmButton.setOnClickListener(this);
	}

	private boolean uploading = false;
	/**
	 * These three codes tell onActivityResult which screen (gallery, camera or crop) is returning.
	 */
	private int requestGallery = 1;
	private int requestCamera = 2;
	private int requestCrop = 3;
	/**
	 * A MediaStore entry created before the camera opens; it is used when the camera result
	 * carries no data Uri.
	 */
	private Uri cameraUri;
	/**
	 * Kept so the preview can show the same image once the upload succeeds.
	 */
	private Bitmap posterBitmap;
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			//发布并保存输入的内容
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before any toast or loading dialog appears.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			inputText = introEditText.getText().toString();
			// In poster mode the text box is hidden and normally empty, so it passes the length
			// check and only the upload gate matters.
			if (posterUrl == null && familyType == 2) {
				CommonUtils.showToast("请先上传海报");
			} else {
				if (!isIntroInvalid(inputText)) {
					submitEdit();
				}
			}
			break;
		case R.id.family_surebtn:
			//上传海报
			showPicker();
			break;
		default:
			break;
		}

	}

	/** 检查输入是否超长 */
	private boolean isIntroInvalid(String text) {
		// Empty or null text counts as valid and is left for the server to reject (codes
		// 413/5011). For example, 100 characters pass and 101 characters show the tip.
		boolean result = false;
		if (!TextUtils.isEmpty(text)) {
			if (text.length() < 0 || text.length() > 100) {
				CommonUtils.showToast(getActivity().getString(R.string.family_create_introduce_tips));
				result = true;
			}
		}
		return result;
	}

	// 提交
	private void submitEdit() {
		RequestParams params = new RequestParams();
		String url = "";
		// Each type posts one field to its own endpoint together with fid, and the login token
		// goes in the query string.
		switch (familyType) {
		case 1:
			url = "https://api.liveshow.example/family/familyManage/setNotice?token=" + NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("fnotic", inputText);
			break;
		case 2:
			url = "https://api.liveshow.example/family/familyManage/setFbackground?token=" + NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("fbackground", posterUrl);
			break;
		case 3:
			url = "https://api.liveshow.example/family/familyManage/setFdesc?token=" + NineShowApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("fdesc", inputText);
			break;
		}
		httpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is created for each request and stored in the shared field, which
				// the callbacks dismiss.
				progressDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", true);
				progressDialog.show();
			}

			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (arg2 != null) {
					try {
						JSONObject jsonObject = new JSONObject(arg2);
						// optInt gives 0 if "code" is missing, but getString throws if "message"
						// is missing, which lands in the catch and shows the generic failure
						// toast.
						int code = jsonObject.optInt("code");
						String msg = jsonObject.getString("message");
						// 200 closes the page, 6001 reports sensitive words, 413 and 5011 report
						// empty content, and other codes go to ErrorCode.
						if (code == 200) {
							CommonUtils.showToast("发布成功");
							posterSaved = true;
							CommonUtils.finishPage(getActivity());
						} else if (code == 6001) {
							CommonUtils.showToast("发布失败!含有敏感词汇！");//敏感词汇
						} else if (code == 413 || code == 5011) {
							CommonUtils.showToast("内容不能为空！");
						} else {
							Log.e("错误！", "code" + code + "message" + msg);
							ErrorCode.showMessage(getActivity(), code, msg, null);
						}
					} catch (Exception e) {
						CommonUtils.showToast("操作失败");
						posterSaved = false;
					}
					return;
				}
				// Reached only when the response body is null.
				CommonUtils.showToast("操作失败");
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				progressDialog.dismiss();
				posterSaved = false;
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	private void showPicker() {
		// The order matters: position 0 opens the camera, 1 opens the gallery and 2 (cancel) only
		// dismisses.
		String[] items = {getString(R.string.update_icon_camera),getString(R.string.update_icon_gallery),
				getString(R.string.cancel) };

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when it is first shown, which would overwrite an earlier setContentView.
		dialog.show();

		Window window = dialog.getWindow();
		View view = getActivity().getLayoutInflater().inflate(R.layout.shop_poplayout, null);
		window.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.vipName);
		title.setText("上传海报");

		ListView listView = (ListView) view.findViewById(R.id.shop_pop_listview);
		listView.setAdapter(new PopupItemAdapter(getActivity(), items));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == 0) {
					// Without mounted external storage, the method returns before dismiss, so the
					// picker stays open.
					if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(getActivity(), "未检测到sd卡", Toast.LENGTH_SHORT).show();
						return;
					}
					openCamera();
				} else if (position == 1) {
					if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(getActivity(), "未检测到sd卡", Toast.LENGTH_SHORT).show();
						return;
					}
					pickFromGallery();
				}

				dialog.dismiss();
			}
		});
	}

	/** 拍照 */
	protected void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The title takes the form year_month_day_hour_minute_second, so each capture gets its own
		// entry name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date curDate = new Date(System.currentTimeMillis());
		String filePath = formatter.format(curDate);
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, filePath);
		// The camera writes the full-size photo into this newly inserted entry through
		// EXTRA_OUTPUT.
		cameraUri = this.getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// Results go to the host activity, which must pass them on for onActivityResult here to
		// run.
		getActivity().startActivityForResult(intent, requestCamera);
	}

	/** 从图库选择 */
	protected void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (getActivity() != null)
			getActivity().startActivityForResult(intent, requestGallery);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i("onClick", "onActivityResult111");
		if (requestCode == requestCamera) {
			Log.i("onClick", "requestCode == REQUEST_CAMERA");
			if (resultCode == Activity.RESULT_OK) {
				Log.i("onClick", "onActivityResult");
				Uri uri = null;
				// Some camera apps return a data Uri; otherwise the entry inserted in openCamera
				// is used. Either way the image goes on to cropping.
				if (intent != null && intent.getData() != null) {
					uri = intent.getData();
				}
				if (uri == null && cameraUri != null) {
					uri = cameraUri;
				}
				cropPhoto(uri);
			}

		} else {
			if (requestCode == requestGallery) {
				if (resultCode == Activity.RESULT_OK && intent != null) {
					cropPhoto(intent.getData());
				}
			} else if (requestCode == requestCrop) {
				if (resultCode == Activity.RESULT_OK) {
					// Because the crop intent sets return-data, the cropped bitmap comes back
					// inline in the "data" extra.
					posterBitmap = intent != null ? (Bitmap) intent.getParcelableExtra("data") : null;
					Log.i("onClick", "photo" + posterBitmap);
					// The Handler is created on the main thread here, so the upload starts on a
					// later pass of the main message loop.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							if (posterBitmap != null) {
								String img_str = CommonUtils.bitmapToBase64(posterBitmap);
								// If the bitmap cannot be converted, nothing is uploaded and no
								// message is shown.
								if (img_str != null) {
									uploadPoster(img_str);
								} 
							}
						}
					});
				}
			}
			// The superclass is called for every request code except the camera one.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private void uploadPoster(String img_str){
		uploading = false;
		SignedHttpClient client= new SignedHttpClient();
		RequestParams params = new RequestParams();
		params.put("img_str", img_str);
		// Uploads are grouped under fbackground/ followed by the user's uid.
		params.put("img_path", "fbackground"+ "/" + userBase.getUid());
		String url = "http://upload.liveshow.example/upload.php";
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = CommonUtils.createLoadingDialog(getActivity(), "海报上传中...", false);
				progressDialog.show();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				uploading = false;
				CommonUtils.showToast("网络连接超时，请重试");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (arg2 != null) {
					try {
						JSONObject jsonObject = new JSONObject(arg2);
						// A body that is not a JSON object throws before this check and is only
						// logged. Otherwise the literal body "0" means failure.
						if (!arg2.equals("0")) {
								String imageUrl = jsonObject.optString("imgurl");
								CommonUtils.showToast("海报上传成功，请确认保存");
								// optString returns an empty string when imgurl is absent, and
								// that non-null value still passes the submit gate.
								posterUrl = imageUrl;
								// The preview changes only after a successful upload, which
								// matches what will be submitted.
								posterView.setImageBitmap(posterBitmap);
						} else {
							CommonUtils.showToast("海报上传失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/** doCropPhoto 调用系统裁剪功能 */
	protected void cropPhoto(Uri photoUri) {
		Log.i("onClick", "doCropPhoto");
		Intent intent = buildCropIntent(photoUri);
		getActivity().startActivityForResult(intent, requestCrop);
	}
	
	private Intent buildCropIntent(Uri photoUri) {
		// Opens the system crop screen on the chosen image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		// The 4:3 aspect ratio matches the 320×240 output, so the crop is not stretched.
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Supplies the three picker labels as rows of the dialog's list.
	 */
	class PopupItemAdapter extends BaseAdapter {
		Context context;
		String[] items;

		public PopupItemAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items.length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.edit_popitem, null);
				holder.label = (TextView) convertView.findViewById(R.id.shop_mounth);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.label.setText(items[position]);
			return convertView;
		}

		class ItemViewHolder {
			TextView label;
		}

	}

}
