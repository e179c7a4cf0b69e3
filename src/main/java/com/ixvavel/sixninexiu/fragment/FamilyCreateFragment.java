/*
 * Runs a family-creation wizard inside one fragment. The steps are a condition check, name and
 * badge entry, a notice (declaration), a poster upload and a finish screen. Boolean step flags
 * record the current step, and the click and back handlers test them in a fixed order to choose an
 * action and to show or hide the matching layouts. The sure button calls submitFamily with a step
 * code, and on a server code of 200 showStep reveals the next step, so the request for step n
 * opens step n+1. The poster step crops a camera or gallery image, base64-encodes it and uploads
 * it, and the returned URL is sent with name, badge and notice in the final create request.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;
import com.ixvavel.sixninexiu.login.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyCreateFragment extends Fragment implements View.OnClickListener {
    /**
     * 家族创建分成五个步 创建，名称， 宣言，海报，完成
     */
    private static final String TAG = "FamilyCreateFragment";
    /**
     * Cached so that onCreateView inflates the layout and runs initViews only once, then returns
     * the same view on later calls.
     */
    private View rootView;
    private TextView titleText;
    private RippleImageButton leftButton;
    private TextView rightText;
    private Button sureButton;
    private Dialog loadingDialog;
    private EditText usernameEdit,badgeNameEdit,noticeEdit;
    private UserBase userBase;
    private LinearLayout conditionLayout,nameLayout,introduceLayout;
    private ImageView posterImage,defaultPosterImage,finishPosterImage;
    private TextView protocolText;
    private LinearLayout protocolLayout;
    private CheckBox protocolCheckBox;
    /**
     * Cropped poster returned by the crop activity; it is encoded for upload and shown in
     * defaultPosterImage once the upload succeeds.
     */
    private Bitmap posterBitmap;
    private TextWatcher textWatcher;
    private String savedName;
    /**
     * Set to 2 by the badge-name watcher when the counted length is rejected.
     */
    private int nameErrorState;//名字错误状态
    private Uri photoUri;

    /**
     * Step flags; onClick and handleBack test them in the order create, name, introduce, poster,
     * finish, so the first true flag decides what a click or back press does.
     */
    private boolean isCreateStep = true;
    private boolean isNameStep= false;
    private boolean isIntroduceStep = false;
    private boolean isPosterStep = false;
    /**
     * Set when the finish step's button is pressed and cleared again when backing out of the
     * finish step.
     */
    private boolean posterSubmitted = false;
    /**
     * Image URL from a successful poster upload, sent as fbackground in the createFamily request;
     * null until an upload succeeds.
     */
    private String posterUrl = null;
    /**
     * Gates the final submit from the right-hand text; uploadPoster resets it to false at the
     * start of each upload, so a failed retry blocks submission until a later upload succeeds.
     */
    private boolean posterUploaded = false;
    private boolean isFinishStep = false;

    private boolean isReady = false;
    private boolean isNameValid = false;

    /**
     * Request codes used to tell camera, gallery and crop results apart in onActivityResult.
     */
    private int REQUEST_GALLERY = 1;
    private int REQUEST_CAMERA = 2;
    private int REQUEST_CROP = 3;

    public static final String PROTOCOL_KEY = "protocol";//协议Key

    //徽章名输入监听，按字符长度校验名称
    private TextWatcher badgeNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The watcher detaches itself while it works and reattaches afterwards, so any text
            // change made during handling cannot call it again recursively.
            badgeNameEdit.removeTextChangedListener(this);
            long length = countNameLength(editable.toString());
            // Both bounds are 2, so only a counted length of exactly 2 is accepted; for example
            // "ab家" counts 0.5+0.5+1 = 2 and passes, while "abc" counts 1.5, is floored to 1 and
            // shows the short-name toast.
            if (length >= 2L && length <= 2L) {
                isNameValid = true;
                ToastUtil.show(getActivity(), "名称正确");
            } else {
                ToastUtil.show(getActivity(), "名称太短");
                isNameValid = false;
                nameErrorState = 2;
            }
            badgeNameEdit.addTextChangedListener(this);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置软键盘弹起模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView==null){
            rootView = inflater.inflate(R.layout.family_create_fragment,container,false);
            initViews(rootView);
        }
        return rootView;
    }


    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Snapshot of the application's current user; it may be null, and submitFamily checks it
        // before adding a token.
        userBase = NineShowApplication.mUserBase;
        leftButton = (RippleImageButton) view.findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(R.string.family_create_title);
        rightText = (TextView) view.findViewById(R.id.right_tv);
        rightText.setText(R.string.family_upload_btn);
        rightText.setVisibility(View.GONE);
        rightText.setOnClickListener(this);


        //家族协议选择
        protocolLayout = (LinearLayout) view.findViewById(R.id.family_protocol);
        protocolCheckBox = (CheckBox) view.findViewById(R.id.family_protocol_sure);
        // Checked by default, so the sure button starts out clickable and at full opacity.
        protocolCheckBox.setChecked(true);
        //复选框选择的时候就同时控制按钮的状态
        protocolCheckBox.setOnCheckedChangeListener(protocolCheckListener);
        protocolText = (TextView) view.findViewById(R.id.family_protocol_font);
        //设置协议显示为下划线
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.setOnClickListener(this);
        //头像控件分开控制，方便控制海报的选择显示哪个海报
        posterImage = (ImageView) view.findViewById(R.id.family_poster_iv);
        defaultPosterImage = (ImageView) view.findViewById(R.id.family_default_poster_iv);
        finishPosterImage = (ImageView)view.findViewById(R.id.family_finish_poster_iv);

        //创建条件的父控件
        conditionLayout = (LinearLayout) view.findViewById(R.id.family_createcondition_ll);
        //添加按钮点击监听
        sureButton = (Button) view.findViewById(R.id.family_surebtn);
        sureButton.setOnClickListener(this);

        //控件显示两个步骤的家族名字，家族徽章父控件
        usernameEdit = (EditText) view.findViewById(R.id.family_username_et);
        badgeNameEdit = (EditText) view.findViewById(R.id.family_badgename_et);
        nameLayout = (LinearLayout) view.findViewById(R.id.family_createname);

        introduceLayout = (LinearLayout) view.findViewById(R.id.family_introduce_ll);
        noticeEdit = (EditText) view.findViewById(R.id.family_editor_et);
    }

    /**
     * 统计字符长度
     * @param name
     * @return 名字长度
     */
    private long countNameLength(CharSequence name){
        // A double accumulator is needed because letters and digits add half a unit each, while
        // every other character adds a whole unit.
        double len = 0;
        for (int i = 0; i <name.length() ; i++) {
            char tmp = name.charAt(i);
            //统计数字和字母，0.5个字符大小
            if ((tmp>='0'&&tmp<='9')||(tmp>='a'&&tmp<='z')||(tmp>='A'&&tmp<='Z')){
                len+=0.5;
            }else {//其他字符一个字符
                len+=1;
            }
        }
        // Floor drops a trailing half unit; "a1b" sums to 1.5 and returns 1, and an empty name
        // returns 0.
        return (long)Math.floor(len);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, otherwise the back
        // key would never reach the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press runs handleBack once and not on both
                // down and up; returning true consumes the key, so the activity does not close on
                // its own.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBack();
                    return true;
                }
                return false;
            }
        });
        StatsReporter.onPageStart("家族创建");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.onPageEnd("家族创建");
    }

    private void handleBack(){
        // From the first step, back leaves the page; from a later step it undoes the flag and
        // visibility changes made by the matching show step method.
        if (isCreateStep){
                CommonUtils.finishPage(getActivity());
        }else if (isNameStep){//回退到创建条件页
            isCreateStep = true;
            isNameStep = false;
            nameLayout.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.VISIBLE);
            conditionLayout.setVisibility(View.VISIBLE);
        }else if (isIntroduceStep){
            isNameStep = true;
            isIntroduceStep = false;
            nameLayout.setVisibility(View.VISIBLE);
            introduceLayout.setVisibility(View.GONE);
        }else if (isPosterStep){
            isPosterStep = false;
            isIntroduceStep = true;
            introduceLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            // Restores the sure button label that showPosterStep changed to the upload text.
            sureButton.setText(R.string.family_create_title);
            posterImage.setVisibility(View.VISIBLE);
            defaultPosterImage.setVisibility(View.GONE);
        }else if (isFinishStep){
            isPosterStep = true;
            sureButton.setText("上传海报");
            defaultPosterImage.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            finishPosterImage.setVisibility(View.GONE);
            posterSubmitted = false;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn://返回按钮
                handleBack();
                break;
            case R.id.right_tv:
                // The create request may only be sent after an upload has succeeded; the sure
                // button is disabled so no second request goes out until the response or failure
                // handler re-enables it.
                if (posterUploaded){//海报上传成功才能提交成功
                    sureButton.setClickable(false);
                    sureButton.setEnabled(false);
                    submitFamily(3);
                }else {
                    CommonUtils.showToast("您还没有上传家族海报");
                }
                break;
            case R.id.family_protocol_font://家族协议点击，跳转协议页
                if (getActivity()!=null){
                    Intent intent = new Intent(getActivity(),SubPageActivity.class);
                    // SubPageActivity receives the fragment class to host under the "CLASSFRAMENT"
                    // extra.
                    intent.putExtra("CLASSFRAMENT",FamilyProtocolFragment.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.family_surebtn://创建家族按钮
                if (isCreateStep){//创建
                    // Each step sends its own check request, and only a 200 reply advances the
                    // wizard, through showStep.
                    submitFamily(0);
                }else if (isNameStep){//名称输入
                    Log.i(TAG, "网络申请判断家族名称和家族徽章");
                    submitFamily(1);
                }else if (isIntroduceStep){//家族宣言
                    submitFamily(2);
                }else if (isPosterStep){//家族海报
                    showPosterPicker();
                }else if (isFinishStep){
                    CommonUtils.finishPage(getActivity());
                    // The flag is set after finishPage has already been asked to close the page.
                    posterSubmitted = true;
                }
                break;
        }
    }

    /**
     * Builds the request for one step code and sends it as a GET; a code outside 0 to 3 leaves url
     * empty. The response callbacks drive the loading dialog, the step change and the re-enabling
     * of the sure button.
     */
    private void submitFamily(final int statuValue) {
        String url = "";
        String name = usernameEdit.getText().toString().trim();
        String badgeName = badgeNameEdit.getText().toString().trim();
        String notice = noticeEdit.getText().toString().trim();
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        switch (statuValue){
            case 0://创建条件检查  /family/family/checkcreate
                if (userBase!=null){
                    // The token comes from the application's user object, while the null check is
                    // done on the snapshot taken in initViews.
                    params.put("token",NineShowApplication.mUserBase.getToken());
                }
                url = "https://api.liveshow.example/family/family/checkcreate";
                break;
            case 1://名称和徽章验证  家族名称和徽章名  /family/family/checkNameAndBadge
                params.put("name",name);
                params.put("badge",badgeName);
                url = "https://api.liveshow.example/family/family/checkNameAndBadge";
                break;
            case 2://宣言 /family/family/checkNotice
                params.put("notice",notice);
                url = "https://api.liveshow.example/family/family/checkNotice";
                break;
            case 3://创建对应  /family/family/createFamily
                params.put("name",name);
                params.put("badge",badgeName);
                params.put("notice",notice);
                // posterUrl holds the URL returned by the upload that posterUploaded guarantees
                // before this code is reached.
                params.put("fbackground",posterUrl);
                if (userBase!=null){
                    params.put("token",NineShowApplication.mUserBase.getToken());
                }
                url = "https://api.liveshow.example/family/family/createFamily";
                break;
        }
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "onStart");
                // Each request replaces the shared loadingDialog field, which uploadPoster also
                // writes; the callbacks dismiss whichever dialog the field currently holds.
                loadingDialog = CommonUtils.createLoadingDialog(getActivity(),
                        "加载中...", false);
                loadingDialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "responseString" + responseString);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    if (responseString != null) {
                        JSONObject jsonObject = new JSONObject(
                                responseString);
                        // optInt yields 0 when "code" is absent, but getString throws when
                        // "message" is absent; that throw lands in the empty catch below, skipping
                        // both the step change and the button re-enable.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.getString("message");
                        if (code == 200) {
                            // Step code 0 opens the name step, 1 opens the notice step, 2 opens
                            // the poster step, and 3 opens the finish step.
                            showStep(statuValue);
                            if (statuValue == 3){
                                Log.i(TAG, "发送广播");
                            }

                        } else if (code == 410) {
                            // Code 410 means the user still belongs to another family, and the
                            // wizard stays on the current step.
                            CommonUtils.showToast("您还是其他家族的成员，请先退出家族~");
                        }else {
                            ErrorCode.showMessage(getActivity(), code, message, null);
                        }
                        // Re-enables the button for any parsed reply, undoing the disable done
                        // before the final submit.
                        sureButton.setClickable(true);
                        sureButton.setEnabled(true);
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                sureButton.setClickable(true);
                sureButton.setEnabled(true);
                CommonUtils.showToast("网络连接超时，请重试");
                // Unlike onSuccess, this dismisses the dialog without checking isShowing.
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Maps the code of the request that just succeeded to the layout of the following step.
     */
    private void showStep(int statuValue) {
        switch (statuValue){
            case 0://名字和徽章显示
                showNameStep();
                break;
            case 1://家族宣言输入显示
                showIntroduceStep();
                break;
            case 2://家族海报选择上传显示
                showPosterStep();
                break;
            case 3://完成步骤显示
                showFinishStep();
                break;
        }
    }

    /**
     * 显示名字和徽章输入
     */
    private void showNameStep() {
        isCreateStep = false;
        protocolLayout.setVisibility(View.GONE);
        conditionLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.VISIBLE);
        isNameStep = true;
    }

    /**
     *显示家族宣言输入
     */
    private void showIntroduceStep(){
        isNameStep = false;
        nameLayout.setVisibility(View.GONE);
        introduceLayout.setVisibility(View.VISIBLE);
        isIntroduceStep = true;
    }

    /**
     *显示选择海报
     */
    private void showPosterStep(){
        isIntroduceStep = false;
        introduceLayout.setVisibility(View.GONE);
        // The right-hand text becomes the submit control in this step, and the default poster view
        // is shown so that it can later display the uploaded bitmap.
        rightText.setVisibility(View.VISIBLE);
        sureButton.setText("上传海报");//修改按钮文字为家族海报
        posterImage.setVisibility(View.GONE);
        defaultPosterImage.setVisibility(View.VISIBLE);
        isPosterStep = true;
    }

    /**
     * 显示完成步骤
     */
    private void showFinishStep(){
        isPosterStep = false;
        isFinishStep = true;
        // Entering the finish step hides the submit text and relabels the sure button, which now
        // only closes the page.
        sureButton.setText("完成");
        defaultPosterImage.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        finishPosterImage.setVisibility(View.VISIBLE);
    }

    private void showPosterPicker(){
        // The array order fixes the list positions: 0 is the camera, 1 is the gallery and 2 is
        // cancel.
        final String[] items = {getString(R.string.update_icon_camera),
                getString(R.string.update_icon_gallery), getString(R.string.cancel)};
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default alert layout.
        dialog.show();

        Window window = dialog.getWindow();
        final View view = getActivity().getLayoutInflater().inflate(R.layout.shop_poplayout, null);
        window.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.vipName);
        title.setText("上传海报");
        ListView listView = (ListView) view.findViewById(R.id.shop_pop_listview);
        PopupListAdapter adapter = new PopupListAdapter(getActivity(),items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 (cancel) only dismisses the dialog, while a missing SD card returns
                // early and leaves the dialog open.
                if (position==0){
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        takePhoto();
                    } else {
                        Toast.makeText(getActivity(), "未检测到sd卡",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                }else if (position==1){
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        pickPhoto();
                    } else {
                        Toast.makeText(getActivity(), "未检测到sd卡",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Adapter that shows plain text rows from a string array and reuses row views through a tagged
     * holder.
     */
    class PopupListAdapter extends BaseAdapter {


        Context context;
        String[] items;

        public PopupListAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int arg0) {
            return items.length;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag avoids repeating findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.edit_popitem, null);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.shop_mounth);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(items[position]);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }

    }


    //CheckBox监听事件，用于控制创建按钮的状态和属性
    CompoundButton.OnCheckedChangeListener protocolCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.family_protocol_sure) {
                if (isChecked) {
                    Log.i(TAG, "checkedChangeListener" + isChecked);
                    sureButton.setClickable(true);
                    // The unchecked state dims the button to 0.6 alpha and makes it unclickable,
                    // but leaves its enabled state unchanged.
                    sureButton.setAlpha((float) 1);
                    sureButton.setFocusable(true);
                } else {
                    Log.i(TAG, "checkedChangeListener   ELSE" + isChecked);
                    sureButton.setClickable(false);
                    sureButton.setAlpha((float) 0.6);
                    sureButton.setFocusable(false);
                }

            }

        }
    };

    /**
     * Base64 form of the latest cropped poster, written just before each upload.
     */
    String encodedPhoto = null;

     /**
     * 拍照获取图片
     */
    protected void takePhoto() {
        Log.i("onClick", "takePhoto");
        Intent openCameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp becomes the title of a new MediaStore entry, and the camera writes its
        // full-size photo to that entry's URI through EXTRA_OUTPUT.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");
        String filename = dateFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        if (getActivity() != null) {
            photoUri = getActivity().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The request is started through the host activity with the camera request code;
            // photoUri is kept for use when the result carries no data.
            getActivity().startActivityForResult(openCameraIntent, REQUEST_CAMERA);
        }

    }

    /**
     * 从相册获取图片
     */
    protected void pickPhoto() {
        LogUtil.log("FamilyCreateFragment", "invokePhoto");
        // Asks a gallery app for one image from external media; the chosen URI comes back in the
        // result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onClick", "onActivityResult111");
        // A resultCode of -1 is Activity.RESULT_OK; any other result, including a cancel, is
        // ignored.
        if (requestCode == REQUEST_CAMERA) {
            Log.i("onClick", "requestCode == REQUEST_CAMERA");
            if (resultCode == -1) {
                Log.i("onClick", "onActivityResult");
                Uri uri = null;
                // When EXTRA_OUTPUT is used, a camera may return no data URI, so the URI inserted
                // in takePhoto is used in its place.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    if (photoUri != null) {
                        uri = photoUri;
                    }
                }
                // If neither URI is available, cropPhoto is still called, with null.
                cropPhoto(uri);
            }
            return;
        } else if (requestCode == REQUEST_GALLERY) {
            if (resultCode == -1) {
                if (data != null) {
                    LogUtil.log("FamilyCreateFragment", "data != null");
                    cropPhoto(data.getData());
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == -1) {
                // The crop activity returns the bitmap inline under "data" because buildCropIntent
                // sets return-data.
                posterBitmap = (Bitmap) data.getParcelableExtra("data");
                LogUtil.log("FamilyCreateFragment", "photo" + posterBitmap);
                // The Handler is bound to the current thread's looper, so encoding and upload run
                // in a later message rather than inside onActivityResult itself.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        if (posterBitmap != null) {
                            encodedPhoto = CommonUtils.bitmapToBase64(posterBitmap);
                            if (encodedPhoto != null) {
                                uploadPoster(encodedPhoto);
                            }
                        }
                    }
                });
            }
        }
        // super is called for the gallery and crop branches; the camera branch returns before
        // reaching it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传海报
     *
     * @param encodedPhoto
     */
    private void uploadPoster(String encodedPhoto) {
        LogUtil.log("FamilyCreateFragment", "updateUserHeader");
        // Cleared first so that a final submit cannot go through while this upload is pending or
        // after it fails.
        posterUploaded = false;
        SignedHttpClient client = new SignedHttpClient();
        RequestParams params = new RequestParams();
        params.put("img_str", encodedPhoto);
        // Upload path is built from the current user's uid, so userBase must be non-null at this
        // point.
        params.put("img_path", "fbackground/" + userBase.getUid());
        client.post("https://upload.liveshow.example/upload.php", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.i(TAG, "onStart");
                        loadingDialog = CommonUtils.createLoadingDialog(getActivity(),
                                "头像上传中...", false);
                        loadingDialog.show();
                    }
                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          String arg2, Throwable arg3) {
                        LogUtil.log("FamilyCreateFragment", "onFailure");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        posterUploaded = false;
                        Log.i("onClick", "onFailure");
                        CommonUtils.showToast("网络连接超时，请重试");
                    }
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String responseString) {
                        Log.i(TAG, "responseString" + responseString);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (responseString != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Any body that parses as a JSON object counts as success; its
                                // imgurl becomes posterUrl and the cropped bitmap replaces the
                                // default poster image.
                                if (!responseString.equals("0")) {
                                    String imgurl = jsonObject.optString("imgurl");
                                    posterUploaded = true;
                                    posterUrl = imgurl;
                                    defaultPosterImage.setImageBitmap(posterBitmap);
                                    LogUtil.log("FamilyCreateFragment", "photo" + posterBitmap);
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




    protected void cropPhoto(Uri uri) {
        LogUtil.log("FamilyCreateFragment", "doCropPhoto");
        Intent cropIntent = buildCropIntent(uri);
        if (getActivity() != null) {
            getActivity().startActivityForResult(cropIntent, REQUEST_CROP);
        }
    }

    /**
     * Asks the system crop activity for a 4:3 crop scaled to 320 by 240 pixels, returned inline as
     * a bitmap rather than written to a file.
     */
    private Intent buildCropIntent(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 4);
        cropIntent.putExtra("aspectY", 3);
        cropIntent.putExtra("outputX", 320);
        cropIntent.putExtra("outputY", 240);
        cropIntent.putExtra("return-data", true);
        return cropIntent;
    }
}
