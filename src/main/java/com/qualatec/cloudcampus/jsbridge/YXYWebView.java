/*
 * Adds a two-way JS bridge to the progress web view. The page's calls arrive on a binder thread in
 * Bridge, are posted to the main thread, and go to a handler looked up by name in handlers. Native
 * calls go out through callHandler, which stores the JsResponse under a new callback id until the
 * page answers through Bridge.respond. The built-in handlers, the progress and title hooks and the
 * file chooser are wired up in init. The host activity must forward its onActivityResult here, or
 * a chooser the page opened never gets its answer.
 */
package com.qualatec.cloudcampus.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.Share;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

/**
 * The app's web view with its JS bridge. The page calls native handlers with
 * window.YXYBridge.send(handlerName, data, callbackId) and answers native calls with
 * window.YXYBridge.respond(callbackId, data); native messages reach the page as
 * window.onYXYBridgeMessage({handlerName, data, callbackId} or {responseId, responseData}).
 * Built-in handlers: setTitle(title), setShareInfo({title, summary, jumpUrl, coverURL, shareURL,
 * shareType}, empty to hide the share button), reloadNative().
 */
public class YXYWebView extends ProgressWebView {
    public static final String BRIDGE_NAME = "YXYBridge";
    /**
     * Request code for the file chooser; onActivityResult only acts on results carrying this code.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x5e1;

    public interface OnTitleChangeListener {
        void onShareVisibilityChanged(boolean visible);

        void onTitleChanged(String newTitle);
    }

    public interface OnReloadNativeListener {
        void onReloadNative();
    }

    public interface OnProgressListener {
        void onProgress();
    }

    /** Share data set by the page; shareType holds one "1"/"0" per share item (class feed, WeChat, moments, QQ, QZone). */
    public static class WebViewShare {
        public Share share;
        public String shareType;
    }

    /**
     * Handlers by name; registering a name again replaces the earlier handler, including the
     * built-in ones.
     */
    private final Map<String, JsHandler> handlers = new HashMap<>();
    /**
     * Pending native-to-page calls by callback id. An entry leaves only when the page answers, so
     * an unanswered call stays in the map.
     */
    private final Map<String, JsResponse> responses = new HashMap<>();
    /**
     * Pre-incremented before use, so the first callback id is "native_1", then "native_2", and so
     * on.
     */
    private int callbackSeq = 0;
    private OnTitleChangeListener titleChangeListener;
    private OnReloadNativeListener reloadNativeListener;
    private OnProgressListener progressListener;
    private WebViewShare webViewShare;
    private boolean isNews;
    /**
     * The single pending file-chooser callback, answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> fileCallback;

    public YXYWebView(Context context) {
        super(context);
        init();
    }

    public YXYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The Bridge instance is exposed to the page as window.YXYBridge.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                getProgressBar().setProgress(newProgress);
                // Example: at progress 40 the bar shows on an ordinary page; at 100 it hides; on
                // news pages it stays hidden at every value.
                getProgressBar().setVisibility(!isNews && newProgress < 100 ? View.VISIBLE : View.GONE);
                // The listener fires each time progress reports 100, not just once per load.
                if (newProgress == 100 && progressListener != null) {
                    progressListener.onProgress();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                BridgeWebViewClient.WebViewCallback callback = client.getWebViewCallback();
                if (callback != null) {
                    callback.onTitleUpdated();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Without an Activity there is nothing to start the chooser from, so the method
                // returns false and the request is declined.
                if (!(getContext() instanceof Activity)) {
                    return false;
                }
                // The callback is kept so onActivityResult can hand it the chosen uris.
                fileCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
        // The raw data string becomes the title; no answer is sent back to the page.
        registerHandler("setTitle", new JsHandler() {
            @Override
            public void handle(String data, JsResponse jsResponse) {
                if (titleChangeListener != null) {
                    titleChangeListener.onTitleChanged(data);
                }
            }
        });
        // A null share, from empty or unparsable data, tells the listener to hide the share
        // button.
        registerHandler("setShareInfo", new JsHandler() {
            @Override
            public void handle(String data, JsResponse jsResponse) {
                webViewShare = parseShare(data);
                if (titleChangeListener != null) {
                    titleChangeListener.onShareVisibilityChanged(webViewShare != null);
                }
            }
        });
        registerHandler("reloadNative", new JsHandler() {
            @Override
            public void handle(String data, JsResponse jsResponse) {
                if (reloadNativeListener != null) {
                    reloadNativeListener.onReloadNative();
                }
            }
        });
    }

    /**
     * Any key missing from the JSON becomes an empty string through optString, so a valid object
     * always yields a Share.
     */
    private static WebViewShare parseShare(String data) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            WebViewShare result = new WebViewShare();
            // The Share constructor takes title, summary, jumpUrl, coverURL and shareURL, in that
            // order.
            result.share = new Share(json.optString("title"), json.optString("summary"), json.optString("jumpUrl"),
                    json.optString("coverURL"), json.optString("shareURL"));
            result.shareType = json.optString("shareType");
            return result;
        } catch (JSONException e) {
            Logger.e("bad share info: " + data);
            return null;
        }
    }

    public void registerHandler(String name, JsHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler; response (may be null) gets what the page answers. */
    public void callHandler(String name, String data, JsResponse response) {
        String callbackId = "native_" + (++callbackSeq);
        // With a null response nothing is stored, so any answer the page sends is dropped by
        // Bridge.respond.
        if (response != null) {
            responses.put(callbackId, response);
        }
        sendToPage(message("handlerName", name, "data", data, "callbackId", callbackId));
    }

    /**
     * Arguments alternate key, value, so the count must be even. A null value leaves its key out,
     * since JSONObject.put with null removes the mapping, and a null key makes put throw
     * JSONException, which is rethrown unchecked.
     */
    private static JSONObject message(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private void sendToPage(JSONObject message) {
        // The guard makes pages without onYXYBridgeMessage ignore the message without a script
        // error; the JSONObject prints as a JS object literal.
        evaluateJavascript("window.onYXYBridgeMessage && window.onYXYBridgeMessage(" + message + ")", null);
    }

    /** Called by the page on a binder thread; the work runs on the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // Posting moves the work to the main thread, where the handler maps are read and
            // evaluateJavascript is called.
            post(new Runnable() {
                @Override
                public void run() {
                    JsHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        Logger.d("no js handler: " + handlerName);
                        return;
                    }
                    handler.handle(data, new JsResponse() {
                        @Override
                        public void respond(String responseData) {
                            // The page passes an empty callback id when it wants no answer, so
                            // respond then sends nothing.
                            if (StringUtils.isNotEmpty(callbackId)) {
                                sendToPage(message("responseId", callbackId, "responseData", responseData));
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The entry is removed before it is used, so each response runs at most once;
                    // ids with no entry are ignored.
                    JsResponse response = responses.remove(callbackId);
                    if (response != null) {
                        response.respond(data);
                    }
                }
            });
        }
    }

    /**
     * Passes the WeChat pay result to the page's "wxPayResult" handler, expecting no answer.
     */
    public void setWXPayResult(String result) {
        callHandler("wxPayResult", result, null);
    }

    /**
     * Passes the Alipay result to the page's "aliPayResult" handler, expecting no answer.
     */
    public void setAliPayResult(String result) {
        callHandler("aliPayResult", result, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared after use, so a later result with the same code does not answer an old
            // chooser.
            fileCallback = null;
        }
    }

    public WebViewShare getWebViewShare() {
        return webViewShare;
    }

    public void setOnTitleChangeListener(OnTitleChangeListener listener) {
        this.titleChangeListener = listener;
    }

    public void setOnReloadNativeListener(OnReloadNativeListener listener) {
        this.reloadNativeListener = listener;
    }

    public void setOnprogressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    /** News pages sit in a list header: no progress bar over them. */
    public void setIsNews(boolean isNews) {
        this.isNews = isNews;
    }
}
