package com.qualatec.common;

import android.content.Context;

/**
 * The application Context for helpers that are called without one. The Application sets it
 * with init(Context) in onCreate.
 */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
