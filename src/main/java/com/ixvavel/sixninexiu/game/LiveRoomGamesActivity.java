/*
 * Shows a web game in a bottom panel. The intent's url gets rid, plus uid and token when logged
 * in, and loads in a JavaScript-enabled WebView that keeps link navigation inside itself. Tapping
 * outside the panel finishes the activity with a slide-out animation.
 */
package com.ixvavel.sixninexiu.game;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;

/**
 * 直播间里的网页小游戏（砸蛋、动感足球）：从底部弹出的网页面板，地址为 intent 的 "url"，
 * 带上房间号（"roomId"）和当前用户；点面板以外的地方收起。
 */
public class LiveRoomGamesActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_room_games_activity);
		findViewById(R.id.games_outside).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.games_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every link in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url nothing loads and the panel stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(gameUrl(url));
		}
	}

	private String gameUrl(String url) {
		Uri.Builder builder = Uri.parse(url).buildUpon()
				.appendQueryParameter("rid", String.valueOf(getIntent().getIntExtra("roomId", 0)));
		if (NineShowApplication.mUserBase != null) {
			builder.appendQueryParameter("uid", String.valueOf(NineShowApplication.mUserBase.getUid()));
			builder.appendQueryParameter("token", NineShowApplication.mUserBase.getToken());
		}
		return builder.build().toString();
	}

	@Override
	public void finish() {
		super.finish();
		// Set right after super.finish so any call to finish, including the outside tap, slides
		// the panel out.
		overridePendingTransition(0, R.anim.activity_games_bottom_out);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources are freed while the
		// activity still exists.
		webView.destroy();
		super.onDestroy();
	}
}
