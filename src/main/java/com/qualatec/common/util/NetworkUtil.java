/*
 * Reads the active network from ConnectivityManager and reduces it to connected or not, a
 * three-value type, or the platform's type name. Every public check goes through activeNetwork,
 * which gives null when the manager or the active network is missing, and null counts as not
 * connected.
 */
package com.qualatec.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualatec.common.AppContext;

/**
 * Connectivity state from ConnectivityManager.
 */
public class NetworkUtil {
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_WIFI = 1;
    public static final byte TYPE_MOBILE = 2;

    /**
     * networkType is never null in a result from getNetworkInfo.
     */
    public static class NetInfo {
        /** TYPE_NONE, TYPE_WIFI or TYPE_MOBILE (any other connected network). */
        public Byte networkType;
    }

    public static boolean isNetworkAvailable() {
        // Reads AppContext, so AppContext.init must have run first.
        return isNetworkAvailable(AppContext.getContext());
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        // The boxed Byte is unboxed for the comparison, and a disconnected device gives TYPE_NONE,
        // so false.
        return getNetworkInfo(context).networkType == TYPE_WIFI;
    }

    public static NetInfo getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        NetInfo result = new NetInfo();
        if (info == null || !info.isConnected()) {
            result.networkType = TYPE_NONE;
        } else {
            // Any connected network other than Wi-Fi, such as ethernet, counts as TYPE_MOBILE.
            result.networkType = info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
        }
        return result;
    }

    /** "WIFI", "MOBILE" (or the network's own type name), or "NONE". */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
