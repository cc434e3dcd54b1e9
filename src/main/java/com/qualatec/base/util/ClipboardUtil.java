/*
 * Replaces the primary clip with a plain-text clip labelled "text", using the application context
 * held by AppContext.
 */
package com.qualatec.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qualatec.common.AppContext;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtil {

    public static void copy(String text) {
        ClipboardManager manager = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
