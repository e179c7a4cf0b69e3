/*
 * Runs one ApkOperator install or update off the main thread and shows a toast for the int code it
 * returns. doInBackground calls installApk when installOrUn is 1 and updataInstallApk otherwise,
 * returning the code as a string. onPostExecute parses that string back to pick a message.
 */
package com.ixvavel.sixninexiu.gamebuttjoint;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.umeng.socialize.utils.Log;

public class InstallApkTask extends AsyncTask<Void, Void, String> {


	private Dialog mDialog;
	private ApkOperator mApkOperator;
	private String mPackName;
	private String mApkPath;
	/**
	 * 1 selects install and any other value selects update; the three-argument constructor keeps
	 * 1.
	 */
	private int installOrUn = 1;
	
	public InstallApkTask(ApkOperator apkOperator, String packName,
			String apkPath) {
		super();
		mApkOperator = apkOperator;
		mPackName = packName;
		mApkPath = apkPath;
	}
	
	public InstallApkTask(ApkOperator apkOperator, String packName,
			String apkPath,int type) {
		super();
		mApkOperator = apkOperator;
		mPackName = packName;
		mApkPath = apkPath;
		installOrUn = type;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			return;
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		String msg = "";
		// The codes follow ApkOperator: 1 already installed, 0 success, -1 not connected, -2
		// result -100001, -3 failure; code 1 gets a message only in install mode.
		switch (Integer.parseInt(result)) {
		case 1:
			if (installOrUn == 1) {
				msg = "应用已安装";
			}
			break;
		case 0:
			if (installOrUn == 1) {
				msg = "安装成功";
			} else {
				msg = "更新成功";
			}
			break;
		case -1:
			msg = "连接失败";
			break;
		case -2:
			msg = "权限不足";
			break;
		case -3:
			if (installOrUn == 1) {
				msg = "安装失败";
			} else {
				msg = "更新失败";
			}
			break;
		}
		Log.d("InstallApkTask",msg);
		ToastUtil.show(NineShowApplication.applicationContext, msg);
		
	}

	@Override
	protected String doInBackground(Void... params) {
		if (installOrUn == 1) {
			return "" + mApkOperator.installApk(mPackName, mApkPath);
		}else {
			return "" +  mApkOperator.updataInstallApk(mPackName, mApkPath);
		}
		
	}
}
