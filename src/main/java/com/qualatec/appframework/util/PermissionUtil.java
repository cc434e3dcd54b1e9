package com.qualatec.appframework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

/**
 * Package information and permission checks for this app.
 */
public class PermissionUtil {

    /** The app's version name, or "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** An empty permission name asks for nothing and counts as granted. */
    public static boolean hasPermission(Context context, String permission) {
        return TextUtils.isEmpty(permission)
                || context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
