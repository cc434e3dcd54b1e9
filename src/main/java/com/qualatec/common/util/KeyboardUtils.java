/*
 * Both methods find the focused view, falling back to the window's decor view, and hand it to the
 * InputMethodManager.
 */
package com.qualatec.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an activity's focused view.
 */
public class KeyboardUtils {

    public static void showKeyboard(Activity activity) {
        View view = focusedView(activity);
        // Focus is requested first so the input method has a focused view to attach to.
        view.requestFocus();
        manager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void requestKeyboard(Activity activity) {
        showKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        manager(activity).hideSoftInputFromWindow(focusedView(activity).getWindowToken(), 0);
    }

    private static View focusedView(Activity activity) {
        View view = activity.getCurrentFocus();
        // The decor view fallback keeps hideKeyboard from dereferencing null when no view has
        // focus.
        return view != null ? view : activity.getWindow().getDecorView();
    }

    private static InputMethodManager manager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
