/*
 * Every toast goes through toast() or showCustomWithTitle, which wrap the work in a Runnable and
 * pass it to runOnMain; that runs it at once on the main thread or posts it to the main looper
 * from any other. Plain toasts use AppContext's context, read when the Runnable runs, so
 * AppContext must be initialized first; custom toasts use the caller's context. Most public
 * methods are aliases that differ only in name.
 */
package com.qualatec.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.AppContext;

/**
 * Shows toasts with the application context. Calls from other threads are posted to the main
 * thread.
 */
public class ToastUtil {

    public static void show(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    public static void show(int resId) {
        // The string is resolved on the calling thread, before any hop to the main thread.
        show(AppContext.getContext().getString(resId));
    }

    public static void show(String format, int duration, Object... args) {
        // Formats with the default locale; duration is a Toast length such as LENGTH_SHORT.
        toast(String.format(format, args), duration, Gravity.NO_GRAVITY);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(String format, int duration, Object... args) {
        show(format, duration, args);
    }

    public static void showToastById(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showLong(String text) {
        toast(text, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public static void showLong(int resId) {
        showLong(AppContext.getContext().getString(resId));
    }

    public static void showCenter(String text) {
        // Centers the toast with no offset; the other methods keep the system position.
        toast(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * showMessage, showText, showError and both showErrorToast overloads are plain short toasts
     * with no styling of their own.
     */
    public static void showMessage(String text) {
        show(text);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showError(String text) {
        show(text);
    }

    public static void showErrorToast(String text) {
        show(text);
    }

    public static void showErrorToast(int resId) {
        show(resId);
    }

    // The type is not used: every type shows the same short toast.
    public static void showWithType(String text, int type) {
        show(text);
    }

    /** Shown in debug builds only. */
    public static void showDebug(String text) {
        if (DebugConfig.isDebug()) {
            show(text);
        }
    }

    public static void showDebugToast(String text) {
        showDebug(text);
    }

    public static void showCustom(Context context, int layoutId, int textId, String text) {
        // A title id of 0 skips the title, so only the content text is set.
        showCustomWithTitle(context, layoutId, textId, text, 0, null);
    }

    public static void showCustomToast(Context context, int layoutId, int textId, String text) {
        showCustomWithTitle(context, layoutId, textId, text, 0, null);
    }

    /** Inflates the layout, sets the text views with the given ids and shows it as a toast. */
    public static void showCustomWithTitle(final Context context, final int layoutId, final int contentId,
                                           final String content, final int titleId, final String title) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Inflated with the caller's context and no parent, so the layout's root layout
                // params are dropped.
                View view = LayoutInflater.from(context).inflate(layoutId, null);
                ((TextView) view.findViewById(contentId)).setText(content);
                // The title view is looked up only for a nonzero id, so layouts without one pass
                // 0.
                if (titleId != 0) {
                    ((TextView) view.findViewById(titleId)).setText(title);
                }
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private static void toast(final CharSequence text, final int duration, final int gravity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppContext.getContext(), text, duration);
                // NO_GRAVITY means leave the toast where Toast.makeText put it.
                if (gravity != Gravity.NO_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // Comparing loopers tells the main thread apart; off it, the action is posted and runs
        // later, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
