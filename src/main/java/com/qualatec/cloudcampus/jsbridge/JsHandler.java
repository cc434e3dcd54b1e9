package com.qualatec.cloudcampus.jsbridge;

/**
 * A native function the page calls by name through the bridge (YXYWebView.registerHandler).
 */
public interface JsHandler {
    void handle(String data, JsResponse jsResponse);
}
