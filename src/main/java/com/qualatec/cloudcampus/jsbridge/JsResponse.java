package com.qualatec.cloudcampus.jsbridge;

/**
 * The answer to one bridge call: from a native handler to the page, or from the page to
 * YXYWebView.callHandler.
 */
public interface JsResponse {
    void respond(String data);
}
