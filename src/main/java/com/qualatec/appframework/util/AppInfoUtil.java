package com.qualatec.appframework.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version information of this app.
 */
public class AppInfoUtil {

    /** The app's version code, or 0 if it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
