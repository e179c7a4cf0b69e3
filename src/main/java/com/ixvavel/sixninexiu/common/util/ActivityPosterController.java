/*
 * Shows an activity poster in an ImageView from image files cached on disk, and fetches them on
 * background threads when they are missing. loadActivity sets the activity info that the other
 * methods need. It compares the given version with the one in shared preferences, then either
 * refreshes at once or downloads resources, records the version and posts a refresh. The handler
 * builds a local file name from the poster URL, decodes that file, and then shows or hides the
 * view.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ActivityInformation;
import com.ixvavel.sixninexiu.bean.RoomInfo;

import java.io.File;

public class ActivityPosterController {

	
	private static final int MSG_UPDATE_POSTER = 5003;
	private ImageView posterImage;
	/**
	 * Set true only when the handler decodes and shows a poster, and setPosterHidden does nothing
	 * while it is false.
	 */
	private boolean posterShown = false;
	private RoomInfo roomInfo;
	private ActivityInformation activityInfo;
	private Handler refreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_POSTER:
				if(null != activityInfo){
					final String imgUrl = activityInfo.getPosterbg();
					int type = activityInfo.getActivity_type();
					// The last "/" must come before the last "." so that the substring below has a
					// positive length, e.g. ".../a/poster.png" yields "/poster".
					if(!TextUtils.isEmpty(imgUrl) && imgUrl.lastIndexOf("/") < imgUrl.lastIndexOf(".")){
						String fileName =  CommonUtils.getActivityImageDir().concat(imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.lastIndexOf(".")));
						switch(type){
						case 3:
							// For staged type 3, a nonzero generation selects a suffixed file,
							// e.g. generation 2 gives "/poster_2", while generation 0 keeps the
							// plain name.
							if(0 != activityInfo.getCurGeneration()){
								fileName += "_" + activityInfo.getCurGeneration();
							}
							break;
						}
						Bitmap bitmap = BitmapFactory.decodeFile(fileName);
						if(null != bitmap){
							posterImage.setImageBitmap(bitmap);
							posterImage.setVisibility(View.VISIBLE);
							posterShown = true;
						}else{
							posterImage.setVisibility(View.GONE);
							final File file = CommonUtils.getActivityFileDir(NineShowApplication.applicationContext);
							// The download name keeps the URL path and always adds the generation,
							// e.g. ".../a/poster.png" at generation 0 becomes
							// ".../a/poster_0.png".
							final String urlinfo = imgUrl.substring(0, imgUrl.lastIndexOf(".")) + "_" + activityInfo.getCurGeneration() + ".png";
							new Thread(new Runnable() {
								@Override
								public void run() {
									CommonUtils.downloadActivityImage(file,urlinfo);
								}
							}).start();
						}
					}else{
						posterImage.setVisibility(View.GONE);
					}
				}else{
					posterImage.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	public ActivityPosterController(Context context, RoomInfo roomInfo, ImageView posterImage){
		this.roomInfo = roomInfo;
		this.posterImage = posterImage;
	}
	
	public void updateStage(final int stage){
		if(null != roomInfo && null != activityInfo){
			LogUtil.log("ActivityManagerUtils", "更换活动阶段的图标   == " + stage);
			String imgUrl = activityInfo.getPosterbg();
			int type = activityInfo.getActivity_type();
			if(!TextUtils.isEmpty(imgUrl) && imgUrl.lastIndexOf("/") < imgUrl.lastIndexOf(".")){
				String fileName =  CommonUtils.getActivityImageDir().concat(imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.lastIndexOf(".")));
				switch(type){
				// Type 2 has no staged image, so the view and the generation stay unchanged.
				case 2:
					return;
				case 3:
					fileName += "_" + stage;
					break;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				if(null != bitmap){
					posterImage.setImageBitmap(bitmap);
					posterImage.setVisibility(View.VISIBLE);
					// The generation is recorded whether or not its image has decoded.
					activityInfo.setCurGeneration(stage);
				}else{
					posterImage.setVisibility(View.GONE);
					activityInfo.setCurGeneration(stage);
					new Thread(new Runnable() {
						@Override
						public void run() {
							ActivityDataLoader.prepare();
							if(null != activityInfo){
								// The version here comes from the room info rather than from a
								// caller argument.
								saveActivityVersion(activityInfo, roomInfo.getActivity_version());
							}
						}
					}).start();
				}
			}
		}
	}
	
	
	public void loadActivity(final ActivityInformation information, final String version){
		if(information == null || TextUtils.isEmpty(version)){
			posterImage.setVisibility(View.GONE);
			return;
		}
		
		this.activityInfo = information;
		SharedPreferences sp = NineShowApplication.applicationContext.getSharedPreferences("ACTIVITYVERSION",0);
		final File file = CommonUtils.getActivityFileDir(NineShowApplication.applicationContext);
		// Refreshes from the cache only when the stored version matches and the activity directory
		// holds at least one file, and otherwise downloads first.
		if(version.equals(sp.getString("ACTIVITYVERSION", "")) && file != null && file.list() != null && file.list().length != 0){
			refreshHandler.sendEmptyMessage(MSG_UPDATE_POSTER);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityDataLoader.prepare();
					if(information != null)
						saveActivityVersion(information, version);
				}
			}).start();
		}
	}
	
	public void setPosterHidden(boolean hide){
		if(hide){
			if(posterShown){
				posterImage.setVisibility(View.GONE);
			}
		}else{
			if(posterShown){
				posterImage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void saveActivityVersion(final ActivityInformation information, final String version){
		// Only a successful download sends the refresh and records the version, so after a failure
		// the stored version stays old and the next loadActivity downloads again.
		if(ActivityDataLoader.downloadResources(information)){
			SharedPreferences sp = NineShowApplication.applicationContext.getSharedPreferences("ACTIVITYVERSION", 0);
			//刷新海报
			refreshHandler.sendEmptyMessage(MSG_UPDATE_POSTER);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("ACTIVITYVERSION", version);
			editor.commit();
		}
	}
	
	public void adjustBottomMargin(){
		if(null != posterImage){
			// The cast assumes the poster's layout params are LinearLayout params, and 78 dp is
			// converted to pixels for the device density.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) posterImage.getLayoutParams();
			params.bottomMargin = CommonUtils.dip2px(NineShowApplication.applicationContext, 78F);
			posterImage.setLayoutParams(params);
		}
	}

	
}
