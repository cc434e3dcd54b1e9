/*
 * Converts between dp or sp and whole pixels, and reads the screen size and status bar height.
 * Each call fetches the display metrics again from the application context's resources, so a
 * change of metrics is picked up. The dp methods below all return dp2px.
 */
package com.qualatec.cloudcampus.util;

import android.util.DisplayMetrics;

import com.qualatec.common.AppContext;

/**
 * Unit conversions with the application's display metrics, rounded to whole pixels.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int sp2px(float sp) {
        // scaledDensity also carries the user's font scale, so sp sizes follow the system text
        // size setting.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int px2sp(float px) {
        return (int) (px / metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** 0 when the system declares no status bar height. */
    public static int getStatusBarHeight() {
        int id = AppContext.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? AppContext.getContext().getResources().getDimensionPixelSize(id) : 0;
    }
}
