package com.qualatec.cloudcampus.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript and DOM storage on and a BridgeWebViewClient.
 */
public class BaseWebView extends WebView {

    /** What WebActivity implements: page start/end, history, title and load errors. */
    public interface WebViewCallback extends BridgeWebViewClient.WebViewCallback {
    }

    protected final BridgeWebViewClient client = new BridgeWebViewClient();

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(client);
    }

    public void setWebViewCallback(BridgeWebViewClient.WebViewCallback callback) {
        client.setWebViewCallback(callback);
    }
}
