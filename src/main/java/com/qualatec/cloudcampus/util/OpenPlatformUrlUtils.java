/*
 * Prepares web-platform URLs and relays payment results to a web view. buildConnectUrl returns a
 * URL untouched unless it starts with one of the three connect prefixes below. When it does,
 * appendAuthParams adds the app id and key, the current user id, version code, build number and
 * session token as query parameters. dispatchPayResult forwards a non-empty payment result string
 * to the web view method that matches the event's pay type.
 */
package com.qualatec.cloudcampus.util;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.PayResultEvent;
import com.qualatec.cloudcampus.jsbridge.YXYWebView;
import com.qualatec.cloudcampus.net.NetConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OpenPlatformUrlUtils {

    /**
     * Only URLs that begin with one of these three prefixes receive the extra parameters; any
     * other URL is returned as given.
     */
    public static final String URL_PROD = "https://portal.sample-service.example/connect";
    public static final String URL_DEV_HTTPS = "https://dev.portal.sample-service.example/connect";
    public static final String URL_DEV_HTTP = "http://dev.portal.sample-service.example/connect";

    public static String buildConnectUrl(String originUrl) {
        // Null or empty input is returned as is, so callers can pass the result straight through.
        if (!StringUtils.isNotEmpty(originUrl)) {
            return originUrl;
        }
        if (!(originUrl.startsWith(URL_PROD) || originUrl.startsWith(URL_DEV_HTTPS) || originUrl.startsWith(URL_DEV_HTTP))) {
            return originUrl;
        }

        return appendAuthParams(originUrl);
    }

    /**
     * 在最后追加appId, appKey, userId, versionCode, buildNum, token
     */
    private static String appendAuthParams(String originUrl) {
        // Starts as the input, so if encoding throws, the caller still gets the unmodified URL.
        String result = originUrl;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("appId").append("=").append(URLEncoder.encode(NetConfig.APP_ID, "UTF-8"));
            sb.append("&").append("appKey").append("=").append(URLEncoder.encode(NetConfig.APP_KEY, "UTF-8"));
            // The numeric user id becomes a string by concatenation before encoding; each value is
            // URL-encoded as UTF-8, so characters such as & or = inside a value cannot split the
            // query.
            sb.append("&").append("userId").append("=").append(URLEncoder.encode(AccountManager.getInstance().getCurrentUserInfo().getUserId() + "", "UTF-8"));
            sb.append("&").append("versionCode").append("=").append(URLEncoder.encode(DeviceInfo.versionCode + "", "UTF-8"));
            sb.append("&").append("buildNum").append("=").append(URLEncoder.encode(DeviceInfo.buildNum + "", "UTF-8"));
            sb.append("&").append("token").append("=").append(URLEncoder.encode(AccountManager.getInstance().getToken(), "UTF-8"));

            // The joiner depends on whether a query already exists: "…/connect" becomes
            // "…/connect?appId=…", while "…/connect?page=1" becomes "…/connect?page=1&appId=…".
            if (originUrl.contains("?")) {
                result = originUrl + "&" + sb.toString();
            } else {
                result = originUrl + "?" + sb.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void dispatchPayResult(YXYWebView webView, PayResultEvent payResultEvent) {
        if (webView == null || payResultEvent == null) {
            return;
        }

        // Pay type 0 goes to setWXPayResult and 1 goes to setAliPayResult; any other type, and any
        // null or empty result, is dropped without notice.
        if (payResultEvent.payType == 0) {
            String wxWebPayResult = payResultEvent.payResult;
            if (StringUtils.isNotEmpty(wxWebPayResult)) {
                webView.setWXPayResult(wxWebPayResult);
            }
        } else if (payResultEvent.payType == 1) {
            String aliWebPayResult = payResultEvent.payResult;
            if (StringUtils.isNotEmpty(aliWebPayResult)) {
                webView.setAliPayResult(aliWebPayResult);
            }
        }

    }
}
