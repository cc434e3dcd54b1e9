package com.qualatec.cloudcampus.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /** True while the permission is not granted. */
    public static boolean needsPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }
}
