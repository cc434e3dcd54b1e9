// Stand-in for the analytics SDK's page/session statistics and online config: records nothing, no config.
package com.umeng.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(String page) {
    }

    public static void b(String page) {
    }

    public static String e(Context context, String key) {
        return "";
    }
}
