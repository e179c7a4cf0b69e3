/*
 * Downloads a game package on the IntentService worker thread and installs it from the main
 * thread. GameCenterHelper.installApk starts it with a Version and a type; onStartCommand sets
 * isDownloading and shows a start toast before queuing the intent. onHandleIntent downloads to
 * GameFileUtil's path, clears the flag, then posts either an InstallApkTask or a failure toast to
 * the main looper.
 */
package com.ixvavel.sixninexiu.game;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.gamebuttjoint.InstallApkTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载游戏安装包到 GameFileUtil.getApkLocalPath 给出的位置，下载完交给插件宿主安装
 * （EXTRA_TYPE 1 安装，2 更新）。下载期间 isDownloading 为 true。
 */
public class UpdateService extends IntentService {

	public static final String EXTRA_VERSION = "version";
	public static final String EXTRA_TYPE = "type";

	private static final String TAG = "UpdateService";

	/**
	 * Set on the main thread in onStartCommand and cleared on the worker thread, so volatile makes
	 * each write visible to other threads.
	 */
	public static volatile boolean isDownloading = false;

	/**
	 * Install and toasts must run on the main thread, so results are posted through this handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs for each start request before the intent is queued for onHandleIntent.
		isDownloading = true;
		ToastUtil.show(NineShowApplication.applicationContext, "开始下载，完成后自动安装");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Version version = intent == null ? null : (Version) intent.getSerializableExtra(EXTRA_VERSION);
		// A missing type defaults to 1, install.
		final int type = intent == null ? 1 : intent.getIntExtra(EXTRA_TYPE, 1);
		// Without a version the flag is cleared and nothing is downloaded or shown.
		if (version == null) {
			isDownloading = false;
			return;
		}
		final String path = GameFileUtil.getApkLocalPath(version.getApp_download_url());
		final boolean done = download(version.getApp_download_url(), new File(path));
		isDownloading = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (done) {
					new InstallApkTask(NineShowApplication.getApkOperator(), version.getPackage_name(), path, type)
							.execute();
				} else {
					ToastUtil.show(NineShowApplication.applicationContext, "下载失败，请稍后再试");
				}
			}
		});
	}

	/** 先写到 .tmp，下完再改名，半截的文件不会被当作安装包 */
	private boolean download(String url, File target) {
		// The temporary file sits beside the target with ".tmp" appended to its name.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			target.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect gives up after 10 seconds and each read after 30 seconds without data.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// Any status other than 200 counts as a failed download.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log(TAG, "download " + url + ": " + connection.getResponseCode());
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// The download succeeds only if the rename succeeds, so a failed rename also reports
			// failure.
			return temp.renameTo(target);
		} catch (IOException e) {
			LogUtil.log(TAG, "download " + url + " failed: " + e.getMessage());
			temp.delete();
			return false;
		} finally {
			// The connection is released on every path, success or failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
