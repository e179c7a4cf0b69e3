/*
 * Shows a list of service QQ contacts loaded from the server, followed by one fixed phone row, and
 * opens QQ or dials the phone when a row is tapped. onCreate binds the views, installs the row
 * click listener and then starts the request. The response is parsed into a ServiceqqResult, and
 * on success with code 200 its entries are appended to serviceQQArray. Success and failure both
 * post to handler, which builds the adapter and reveals the list. The adapter and the click
 * listener share the same serviceQQArray reference, so a row position means the same entry in
 * both.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.QInfo;
import com.ixvavel.sixninexiu.bean.ServiceqqResult;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ServiceCenterActivity extends BaseActivity {

	/**
	 * Posted to once per activity creation through initData.
	 */
	private static final String URL_RECRUIT_QQ = "http://api.liveapp.example/common/getRecruitQQ";
	/**
	 * Dialed when the last row is tapped; the phone text shown in that row is a separate string
	 * passed to the adapter, so changing one does not change the other.
	 */
	private static final String PHONE_NUMBER = "01055501234";

	private TextView title;
	private TextView help;
	private ListView serviceLv;
	/**
	 * Only onSuccess writes to it. Entries are appended, not replaced.
	 */
	private List<QInfo> serviceQQArray = new ArrayList<QInfo>();

	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the activity;
	 * the adapter is therefore set there whichever thread the HTTP callback used. The message
	 * content is ignored, and every message rebuilds the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With two QQ entries the adapter reports three rows, and position 2 shows this phone
			// text.
			serviceLv.setAdapter(new ServiceAdapter(ServiceCenterActivity.this,serviceQQArray,"010-55501234"));
			serviceLv.setVisibility(View.VISIBLE);
		}

	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.service_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// serviceLv is assigned in findViewById and used by setListener, so this order must hold;
		// the request starts only once the listener exists.
		findViewById();
		setListener();
		initData();
	}

	protected void findViewById() {
		title = ((TextView) findViewById(R.id.title));
		title.setText("客服中心");
		help = (TextView) findViewById(R.id.right_tv);//帮助
		help.setText("帮助");
		help.setTextColor(getResources().getColor(R.color.service_help_color));
		help.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtil.show(NineShowApplication.applicationContext,"加载中...");
				// The feedback SDK is initialised on every tap, just before its screen opens.
				FeedbackAPI.init(getApplication(),"YOUR_FEEDBACK_APP_KEY");
				FeedbackAPI.openFeedbackActivity();
			}
		});
		help.setVisibility(View.VISIBLE);
		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        serviceLv = (ListView) findViewById(R.id.lv_service);
    }

	protected void setListener() {
        serviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions below the list size are QQ rows; position equal to the size is the
				// extra phone row added by the adapter.
				if(position<serviceQQArray.size()){
					int level=serviceQQArray.get(position).getLimit_level();
					// A limit above 0 requires a logged-in user whose wealth level is at least the
					// limit. For example, with limit 5, a user at level 3 gets a toast naming 5,
					// while a user at level 5 opens QQ. A logged-out user always gets the toast.
					if(level>0){
						if((NineShowApplication.mUserBase!=null&&NineShowApplication.mUserBase.getWealthlevel()<level)||NineShowApplication.mUserBase==null){
							CommonUtils.showToast(getString(R.string.service_qq_notice,""+serviceQQArray.get(position).getLimit_level()));
						}else{
							CommonUtils.openQQ(ServiceCenterActivity.this,serviceQQArray.get(position).getQq());
						}
					}else{
						CommonUtils.openQQ(ServiceCenterActivity.this,serviceQQArray.get(position).getQq());
					}
				}else{
					// the last row is the service phone
					CommonUtils.callPhone(PHONE_NUMBER, ServiceCenterActivity.this);
				}
			}
		});
    }

	protected void initData() {
		getRecruitQQ();
	}
	public void getRecruitQQ() {
		SignedHttpClient client = new SignedHttpClient();
		client.post(URL_RECRUIT_QQ, new BaseJsonHttpResponseHandler<ServiceqqResult>() {
	        @Override
	        protected ServiceqqResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
	                Gson gson = new GsonBuilder().create();
	                ServiceqqResult recruitQQResult =null;
	    			try {
	    				recruitQQResult = gson.fromJson(rawJsonData, ServiceqqResult.class);
	    			} catch (JsonSyntaxException e){
	    				e.printStackTrace();
	    			}
	            return recruitQQResult;
	        }
	        @Override
	        public void onFailure(int statusCode,Header[] headers, Throwable throwable, String rawJsonData,
	                              ServiceqqResult serviceqqResult) {
		        // On failure the list is still shown, with whatever entries it already holds plus
		        // the phone row.
		        handler.sendEmptyMessage(0);
	        }
	        @Override
	        public void onSuccess(int statusCode,Header[] headers, String rawJsonResponse, ServiceqqResult serviceqqResult) {

		        // A null result, any code other than 200, or null data leaves the list unchanged.
		        if(serviceqqResult!=null && serviceqqResult.getCode() == 200 && serviceqqResult.getData()!=null){
					serviceQQArray.addAll(serviceqqResult.getData());
		        }

		        handler.sendEmptyMessage(0);
	        }
	     });
	}

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}


	/**
	 * getItem always returns null, so callers must index serviceQQArray directly, as the click
	 * listener does.
	 */
	class ServiceAdapter extends BaseAdapter{
		private Context context;
		private List<QInfo> serviceQQArray;
		private String phone;
		public ServiceAdapter(Context context,List<QInfo> serviceQQArray,String phone) {
			this.context=context;
			this.serviceQQArray=serviceQQArray;
			this.phone=phone;
		}

		@Override
		public int getCount() {
			// The extra one is the trailing phone row.
			return serviceQQArray.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled row views through the holder stored in the view tag, which avoids
			// repeated lookups.
			if(convertView==null){
				holder=new Holder();
				convertView=LayoutInflater.from(context).inflate(R.layout.service_item,null);
				holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_qq=(TextView) convertView.findViewById(R.id.tv_qq);
				holder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			// Uses the same boundary as the click listener, so the row drawn and the action taken
			// always agree.
			if(position<serviceQQArray.size()){
				holder.iv_icon.setImageResource(R.drawable.qq_online);
				holder.tv_qq.setText(serviceQQArray.get(position).getTitle());
				holder.tv_comment.setText(serviceQQArray.get(position).getComment());
			}else{
				holder.iv_icon.setImageResource(R.drawable.service_phone);
				holder.tv_qq.setText(phone);
				// Cleared because a recycled view may still hold a QQ comment.
				holder.tv_comment.setText("");
			}
			return convertView;
		}
			
		class Holder{
			ImageView iv_icon;
			TextView tv_qq;
			TextView tv_comment;
		}
	}
}
