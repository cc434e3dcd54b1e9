/*
 * Holds network constants and the server base URL. getServerUrl fills the URL lazily (always the
 * default in release builds, a persisted choice in debug builds) and on every call syncs
 * TWLoginManager's test flag with it. setServerUrl, in debug builds only, persists a new URL, and
 * switchNetIp rotates through a resource list without persisting.
 */
package com.qualatec.cloudcampus.net;

import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.AppContext;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.twlogin.TWLoginManager;

import logging.core.Logger;

public class NetConfig {
    public static final String API_VERSION = "2.0";

    public static final int TIMEOUT_MS = 10 * 1000;
    public static final int RETRY_LIMIT = 1;
    public static final float SCALE_FACTOR = 1.0F;
    /**
     * Read from resources during class initialization, so MainApplication's context must exist
     * before NetConfig is first touched.
     */
    public static final String APP_ID = MainApplication.getContext().getResources().getString(R.string.app_id);
    public static final String APP_KEY = MainApplication.getContext().getResources().getString(R.string.app_key);
    public static final String NET_ENVIRONMENT_KEY = "netEnvironment";
    private static final String DEFAULT_SERVER_URL = "http://msg.campus.example:8080";

    private static String [] IP_CONFIGS = null;
    /**
     * Position in IP_CONFIGS; it is advanced before use, so the first switch picks element 1.
     */
    private static int ipIndex = 0;
    private static String serverUrl = "";

    public static String getServerUrl(){
        // An empty URL means not yet loaded; a URL set by setServerUrl or switchNetIp is kept.
        if (StringUtils.isEmpty(serverUrl)){
            loadServerUrl();
        }
        applyTestUrl();
        return serverUrl;
    }

    private static void loadServerUrl() {
        String url = DEFAULT_SERVER_URL;
        // 默认正式环境
        if (DebugConfig.isDebug()) {
            // Debug builds read the persisted environment and fall back to the default when none
            // was saved.
            url = (String) CacheHelper.get(MainApplication.getInstance(), NET_ENVIRONMENT_KEY, DEFAULT_SERVER_URL);
        }
        Logger.debug("NetConfig type: " + url);
        serverUrl = url;
    }

    public static void setServerUrl(String type) {
        // Ignored in release builds and for empty input, leaving the current URL unchanged.
        if (DebugConfig.isDebug() && StringUtils.isNotEmpty(type)){
            CacheHelper.put(MainApplication.getInstance(), NET_ENVIRONMENT_KEY, type);
            serverUrl = type;
            applyTestUrl();
        }
    }

    private static void applyTestUrl() {
        // Test mode is on for any non-default URL and off for the default one.
        TWLoginManager.setTestUrl(!DEFAULT_SERVER_URL.equalsIgnoreCase(serverUrl));
    }

    public static void switchNetIp(){
        if (IP_CONFIGS == null) {
            IP_CONFIGS = AppContext.getContext().getResources().getStringArray(R.array.net_ip_config);
            ipIndex = 0;
        }
        // With three entries, successive calls pick indexes 1, 2, 0, 1, wrapping by modulo.
        ipIndex = (ipIndex+1) % IP_CONFIGS.length;
        serverUrl = IP_CONFIGS[ipIndex];
        Logger.debug("changeNetIp:" + serverUrl);
    }

}
