/*
 * BaseWebView installs one instance of this client and passes the screen's callback to it. Each
 * page event is forwarded only while a callback is set; with none set, the hooks keep the default
 * WebView behaviour. A page finish also counts as a title update.
 */
package com.qualatec.cloudcampus.jsbridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualatec.cloudcampus.util.UrlRouter;

/**
 * Opens in-app links (app scheme) through UrlRouter, keeps http(s) pages in the view, and tells
 * the screen about page start, end, history, title and errors.
 */
public class BridgeWebViewClient extends WebViewClient {

    /**
     * Only onReceivedError must be implemented; the other hooks default to doing nothing.
     */
    public interface WebViewCallback {
        default void onPageStarted() {
        }

        default void onPageFinished() {
        }

        default void onHistoryChanged() {
        }

        default void onTitleUpdated() {
        }

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    private WebViewCallback callback;

    public void setWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public WebViewCallback getWebViewCallback() {
        return callback;
    }

    /**
     * Returning true stops the WebView from loading the url itself. App urls are routed only when
     * the view sits in an Activity; otherwise the method returns false and the WebView loads the
     * url like any other page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (UrlRouter.isAppUrl(url) && view.getContext() instanceof Activity) {
            UrlRouter.getInstance().open((Activity) view.getContext(), url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.onPageStarted();
        }
    }

    /**
     * The title is reported again after each finish, because the page title is only certain once
     * loading ends.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onPageFinished();
            callback.onTitleUpdated();
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (callback != null) {
            callback.onHistoryChanged();
        }
    }

    /**
     * The error goes only to the callback; the base handling is not called.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (callback != null) {
            callback.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
