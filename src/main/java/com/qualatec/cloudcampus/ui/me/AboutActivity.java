/*
 * Shows a web page, whose address comes from ConfigManager with a built-in fallback, inside a
 * WebView, or an empty view with a retry control when no network is available. The title bar setup
 * runs first, then onInitData decides once between page and empty view. The retry control checks
 * the network again before loading. The inner WebViewClient keeps links inside the WebView. It
 * also pairs a progress dialog with each page load and re-shows the empty view when a load
 * finishes short of full progress.
 */
package com.qualatec.cloudcampus.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import logging.core.Logger;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.manger.ConfigManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;

public class AboutActivity extends TitleBarActivity implements View.OnClickListener {
    private final static String TAG = AboutActivity.class.getSimpleName();

    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.empty_view_fl)
    RelativeLayout emptyLayout;
    @Bind(R.id.veb_view_retry_tv)
    TextView retryBtn;


    @Override
    public void onInitTitle() {
        setTitleID(R.string.aboutcloundcumpus);
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        updateContentView();
    }

    /**
     * The retry listener is attached in both branches, so a later retry works whether or not the
     * first load ran.
     */
    private void updateContentView() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            loadWebPage();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
        retryBtn.setOnClickListener(this);
    }

    /**
     * Hides the empty view before showing the WebView and installs a fresh client on each call.
     * The address is read under the key url_about, and the built-in default is used when the key
     * is absent.
     */
    private void loadWebPage() {
        emptyLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.loadUrl(ConfigManager.getInstance().getString(this, "url_about", "http://www.school-portal.example/about/about.html"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.veb_view_retry_tv:
                reloadPage();
                break;
        }
    }

    /**
     * When offline, only a toast appears and the current views stay as they are. When online,
     * loadWebPage re-shows the WebView and loads the address, then reload refreshes it.
     */
    private void reloadPage() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show("无网连接，请检查网络设置");
        } else {
            Logger.d(TAG, "reload");
            loadWebPage();
            mWebView.reload();
        }
    }

    private class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Logger.d(TAG, "SimpleWebViewClient");
            return true;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, redirects included, opens the dialog, and onPageFinished closes
            // it.
            showProgressDialog("页面加载中");
            Logger.d(TAG, "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d(TAG, "onPageFinished");
            // A load that finishes with progress below 100 brings the empty view, with its retry
            // control, back.
            if (mWebView.getProgress() == 100) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs the error; whether the empty view shows is decided in onPageFinished.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d(TAG, "onReceivedError");
        }


    }
}
