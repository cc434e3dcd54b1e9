/*
 * Hosts a web page in a titled screen. The static start helpers pass the URL through
 * OpenPlatformUrlUtils and put it in an intent extra; onInitView wires the web view's callbacks
 * and loads that extra, and onNewIntent loads the extra of a replacement intent. Title, history
 * and share availability come back through callbacks that set the title text, the close button and
 * the share button. Load errors show an error panel whose retry button reloads. Back navigation
 * walks the page history before leaving, and pay results from the event bus are forwarded into the
 * page.
 */
package com.qualatec.cloudcampus.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.PayResultEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.OpenPlatformUrlUtils;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.PathUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.Share;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.core.Logger;
import rx.functions.Action1;

public class WebActivity extends TitleBarActivity implements BaseWebView.WebViewCallback {
    private final static String TAG = WebActivity.class.getSimpleName();

    /**
     * Intent extra keys: onInputReset reads the URL extra and onInitTitle reads the title extra.
     */
    public static final String EXTRA_URL = "URL", EXTRA_TITLE = "TITLE";
    public static final String JS_BRIDGE_VERSION = "2.0";
    @Bind(R.id.webview_container)
    FrameLayout mContainer;
    @Bind(R.id.webView)
    protected YXYWebView mWebView;
    @Bind(R.id.webview_error_view)
    protected LinearLayout mErrorView;
    @Bind(R.id.webview_retry_btn)
    protected Button retryBtn;
    @Bind(R.id.webview_error_wifi_icon)
    protected ImageView errorWifiIcon;
    @Bind(R.id.webview_error_notice_text)
    protected TextView errorNoticeText;
    /**
     * Set by onReceivedError; the retry button loads it when the web view has no current URL.
     */
    private String failingUrl;

    /**
     * The intent carries the URL returned by buildConnectUrl, not the raw argument.
     */
    public static void start(Context context, String url) {
        url = OpenPlatformUrlUtils.buildConnectUrl(url);

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Request code 2 also adds an enter_type extra of Splash; any other code sends only the URL.
     */
    public static void startForResult(Activity activity, String url, int requestCode) {
        url = OpenPlatformUrlUtils.buildConnectUrl(url);

        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);

        if (requestCode == 2) {
            intent.putExtra("enter_type", "Splash");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String url, String title) {
        url = OpenPlatformUrlUtils.buildConnectUrl(url);

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    public void onInitTitle() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (StringUtils.isNotEmpty(title)) {
            setTitleText(title);
        } else {
            setTitleID(R.string.web_loading_title);
        }

        setBackBtn();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mWebView.setWebViewCallback(this);

        mWebView.setOnTitleChangeListener(new YXYWebView.OnTitleChangeListener() {
            @Override
            public void onShareVisibilityChanged(boolean visible) {
                updateRightButton(visible);
            }

            @Override
            public void onTitleChanged(String newTitle) {
                setTitleText(newTitle);
            }
        });
        onInputSwitched();
        onInputReset();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // The share data comes from the page; when there is none, the click does nothing beyond
        // the superclass handling.
        YXYWebView.WebViewShare webViewShare = mWebView.getWebViewShare();
        if (webViewShare != null) {
            final Share share = webViewShare.share;
            ShareHelper.Builder shareBuilder = ShareHelper.builder()
                    .setTitle(share.getTitle())
                    .setUrl(PathUtil.formatUrl(share.getJumpUrl()))
                    .setContent(share.getSummary())
                    .setImagePath(share.getCoverURL());
            shareBuilder.clearItems();
            // 每一位为"1"时显示对应的分享项，位数不足时按未开启处理
            final String shareType = webViewShare.shareType + "00000";
            // index counts only the items added so far, so each enabled item takes the next slot
            // with no gaps.
            int index = 0;
            if (shareType.substring(0, 1).equals("1")) {
                shareBuilder.addItemAt(R.drawable.share_class, "班级圈", index++);
            }
            if (shareType.substring(1, 2).equals("1")) {
                shareBuilder.addItemAt(R.drawable.umeng_socialize_wechat, "微信好友", index++);
            }
            if (shareType.substring(2, 3).equals("1")) {
                shareBuilder.addItemAt(R.drawable.umeng_socialize_wxcircle, "微信朋友圈", index++);
            }
            if (shareType.substring(3, 4).equals("1")) {
                shareBuilder.addItemAt(R.drawable.umeng_socialize_qq_on, "QQ好友", index++);
            }
            if (shareType.substring(4, 5).equals("1")) {
                shareBuilder.addItemAt(R.drawable.umeng_socialize_qzone_on, "QQ空间", index++);
            }
            final ShareHelper shareHelper = shareBuilder.build();
            shareHelper.show(this, new ShareHelper.OnShareItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StatEvent.NEWS_DETAIL_PAGE_SHARE_ITEM_CLICKED.reportEventWithType(shareHelper.getItemName(position));

                    // When the class-circle item is hidden, every position is shifted up by one.
                    // Case 0 is therefore reached only when that item exists and is tapped; taps
                    // on the other positions match no case here.
                    switch (shareType.substring(0, 1).equals("1") ? position : position + 1) {
                        case 0:
                            // Posts the share as a feed item, with the summary as its text and the
                            // Share attached. The outcome only shows a success or failure toast.
                            NetworkManager.getInstance().postFeed(new LinkText(share.getSummary()), null, 0L, 0L, 1, share)
                                    .subscribe(new Action1<PostFeedRsp>() {
                                        @Override
                                        public void call(PostFeedRsp motoSecurityLoginRsp) {
                                            onSuccess(motoSecurityLoginRsp);
                                        }

                                        public void onSuccess(PostFeedRsp response) {
                                            ToastUtil.show("分享成功");
                                        }

                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            onError(throwable);
                                        }

                                        public void onError(Throwable e) {
                                            ToastUtil.show("分享失败");
                                        }
                                    });
                            break;

                    }

                }
            });
        }

    }

    /**
     * Showing the button sets the share icon before enabling it; hiding only disables it.
     */
    private void updateRightButton(boolean visible) {
        if (visible) {
            setRightBtn(R.drawable.amusement_share);
            setRightBtn(true);
        } else {
            setRightBtn(false);
        }
    }

    /**
     * When the web view has no URL, reload has nothing to repeat, so the stored failing URL is
     * loaded instead. The error panel is hidden in both cases.
     */
    private void onInputSwitched() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("reload: " + mWebView.getUrl());
                if (mWebView.getUrl() == null)
                    mWebView.loadUrl(failingUrl);
                else
                    mWebView.reload();
                mErrorView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        onInputReset();
    }

    /**
     * Loads the URL extra of the current intent. A missing or empty URL, or an unbound web view,
     * leaves the page as it is.
     */
    private void onInputReset() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (mWebView != null && StringUtils.isNotEmpty(url)) {
            mWebView.loadUrl(url);
            Logger.d("load url: " + url);
        }

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePayResult(PayResultEvent r) {
        OpenPlatformUrlUtils.dispatchPayResult(mWebView, r);
    }

    @Override
    public void onHistoryChanged() {
        updateLeftButton();
    }

    /**
     * The close button is only ever switched on here, never off, so once going back becomes
     * possible it stays shown.
     */
    private void updateLeftButton() {
        // 可以后退时显示关闭按钮
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                setLeftCloseBtn(true);
            }
        }
    }

    @Override
    public void onTitleUpdated() {
        updateLeftButton();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String title = mWebView.getTitle();
            setTitle(title != null ? title : "");
        }
    }


    public void setTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.d("onReceivedError[" +
                "errorCode: " + errorCode +
                ", description: " + description +
                ", failingUrl: " + failingUrl +
                "]");
        try {
            view.stopLoading();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        try {
            mWebView.clearView();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        this.failingUrl = failingUrl;
        mErrorView.setVisibility(View.VISIBLE);
        setTitleText("页面加载错误");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause are public from API 11, so on older levels the web view is
        // left untouched.
        if (Build.VERSION.SDK_INT >= 11)
            mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11)
            mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is removed from its container and its children removed before destroy, so
        // no parent still holds the destroyed view.
        super.onDestroy();

        if (mWebView != null) {
            mContainer.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void onLeftClick(View view) {
        if (mWebView != null && mWebView.canGoBack()) {
            if (mErrorView.getVisibility() == View.VISIBLE)
                mErrorView.setVisibility(View.GONE);
            mWebView.goBack();
        } else
            super.onLeftClick(view);
        updateRightButton(false);
    }

    @Override
    public void onBackPressed() {
        // onKeyDown consumes back presses while the page has history, so this runs only when the
        // web view cannot go back.
        super.onBackPressed();

        updateRightButton(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            if (mErrorView.getVisibility() == View.VISIBLE)
                mErrorView.setVisibility(View.GONE);
            mWebView.goBack();

            updateRightButton(false);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult called, requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + data);
        mWebView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
