// Stand-in for the update SDK: a check reports "no newer version" unless setUpdate gave one.
package com.umeng.update;

import android.content.Context;

public class c_2 {
    private static f_2 update;
    private static d_2 listener;

    /** For tests: the update the next checks report (null = none). */
    public static void setUpdate(f_2 response) {
        update = response;
    }

    public static void a() {
    }

    public static void a(d_2 checkListener) {
        listener = checkListener;
    }

    public static void a(b_2 downloadListener) {
    }

    public static void b(Context context) {
        c(context);
    }

    public static void c(Context context) {
        if (listener != null) {
            listener.a(update != null ? 0 : 1, update);
        }
    }

    public static void c(boolean b) {
    }

    public static void d(boolean b) {
    }

    public static void e(boolean b) {
    }

    public static void f(Context context, f_2 response) {
    }
}
