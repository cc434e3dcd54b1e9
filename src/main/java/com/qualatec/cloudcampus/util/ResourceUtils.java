/*
 * Gives static access to layouts, strings, dimensions, drawables and colors through one context
 * taken from AppContext when the class first loads. Whatever that call returns at that moment is
 * used for every later call, and each getter simply forwards to that context's Resources.
 */
package com.qualatec.cloudcampus.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.qualatec.common.AppContext;

public class ResourceUtils {

    private static Context appContext = AppContext.getContext();

    public static View inflateLayout(int layoutId) {
        // Inflated with no parent, so the root's layout width and height attributes take effect
        // only once the caller adds the view to a parent.
        return LayoutInflater.from(appContext).inflate(layoutId, null);
    }

    public static Resources getResources() {
        return appContext.getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static ColorStateList getColorStateList(int id) {
        return getResources().getColorStateList(id);
    }

}
