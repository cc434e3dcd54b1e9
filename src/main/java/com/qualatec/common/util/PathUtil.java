package com.qualatec.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL and path helpers.
 */
public class PathUtil {

    /** The URL trimmed, with "http://" added when it has no scheme. */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.length() > 0 && !url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    /** A URL query value, UTF-8 encoded. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The suffix goes before the file's extension. */
    public static String addSuffix(String path, String suffix) {
        return FileNameUtils.addSuffix(path, suffix);
    }
}
