/*
 * Shows the family agreement page by setting the title and loading an HTML file bundled in the
 * app's assets into a WebView with JavaScript enabled, while keeping the soft keyboard hidden.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * 家族相关协议
 */
public class FamilyProtocolFragment extends BaseFragment {
    private TextView titleView;
    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden whenever this screen's window gets focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        this.initViews(view);
        return view;
    }

    private void initViews(final View view){
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("家族协议");
        webView=(WebView) view.findViewById(R.id.family_protocol_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page is read from the app's bundled assets rather than from the network.
        webView.loadUrl("file:///android_asset/family_create_protocol.html");
    }

    @Override
    protected View createView(
            LayoutInflater inflater) {
        // Inflates the agreement layout without a parent view.
        return inflater.inflate(R.layout.family_protocol_layout, null);
    }

    @Override
    public String getPageName() {
        return "创建家族协议";
    }
}
