/*
 * Builds an app-scheme URL string, adding the scheme when it is missing and appending URL-encoded
 * string query parameters one at a time.
 */
package com.qualatec.cloudcampus.ui;

import android.support.annotation.NonNull;

import com.qualatec.common.util.PathUtil;
import com.qualatec.cloudcampus.util.UrlRouter;

/**
 * 携带String类型参数的url即可
 * 不可携带其他类型的参数
 */
public class PageUrl {

    private String url;

    public PageUrl(@NonNull String url) {
        if (UrlRouter.containsScheme(url)) {
            this.url = url;
        } else {
            this.url = UrlRouter.APP_SCHEME + "://" + url;
        }
    }

    public void addParam(String key, String value) {
        // More than one part after splitting on '?' means a query already exists, so the new
        // parameter joins with '&'.
        if (url.split("\\?").length >= 2) {
            url += "&" + key + "=" + PathUtil.encode(value);
        } else {
            url += "?" + key + "=" + PathUtil.encode(value);
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
