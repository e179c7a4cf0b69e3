/*
 * Opens a web page in an in-app WebView. onCreate picks the extras (the nested "bundle" when
 * present), takes the title and URL from them, marks any attached notification as clicked, and
 * loads the URL. Links tapped in the page stay in the same WebView, and a progress bar follows
 * loading. The back key steps back through WebView history before leaving, and onDestroy releases
 * the WebView.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ActivityNotification;

/**
 * 网页页面（活动、广告、签约、规则说明等）。地址和标题来自 intent 的 "url"、"advertiseMentTitle"（没有时用
 * "title"）；推送、开屏广告经 MainTabActivity 打开时这些值放在 "bundle" 里，连同 notification 等推送字段。
 * 本页不提供分享，所以调用方的 "noShare" 不需要处理。
 */
public class AdvertiseActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void setContentView() {
		setContentView(R.layout.advertise_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// When a nested "bundle" exists, it replaces the outer extras completely, so keys that
		// exist only at the top level are then ignored.
		if (extras != null && extras.getBundle("bundle") != null) {
			extras = extras.getBundle("bundle");
		}
		// An empty Bundle fallback makes every lookup below return null instead of throwing on a
		// missing extras object.
		if (extras == null) {
			extras = new Bundle();
		}
		String title = extras.getString("advertiseMentTitle");
		if (TextUtils.isEmpty(title)) {
			title = extras.getString("title");
		}
		ActivityNotification notification = (ActivityNotification) extras.getSerializable("notification");
		if (notification != null) {
			notification.setClicked("true");
		}

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title == null ? "" : title);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// rather than handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress runs from 0 to 100. At 100 the bar is hidden; any lower value, such as
				// a new page starting at 10, shows it again.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		String url = extras.getString("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
