package com.qualatec.appframework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.qualatec.common.AppContext;

/**
 * Whether this is a debug build, read from the application's debuggable flag.
 */
public class DebugConfig {

    public static boolean isDebug() {
        return isDebug(AppContext.getContext());
    }

    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
