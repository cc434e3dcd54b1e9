/*
 * Builds MaterialDialogs through one private builder that drops a null or empty title or message,
 * then shows them at once. Confirm dialogs wire OK and Cancel to a DialogCallback; list dialogs
 * come from a string array or a string-array resource and call back with the tapped text and
 * index; progress and icon dialogs are returned already shown. Most public methods are aliases
 * that forward to createDialog, showMessageDialog, showListDialog or progressDialog with the same
 * arguments.
 */
package com.qualatec.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows MaterialDialogs and calls the listener back with the user's choice.
 */
public class DialogUtil {

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Adds nothing to DialogCallback, so callers still implement both onConfirm and onCancel.
     */
    public interface OnConfirmListener extends DialogCallback {
    }

    /**
     * Used by showOptionDialog, which passes only the tapped index.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    /** Callers override either callback; both are called with the chosen item. */
    public static abstract class DialogItemListener {
        public void onItemClick(CharSequence item, int position) {
        }

        public void onItemSelected(CharSequence item, int position) {
        }
    }

    /** Callers override either callback; both are called with the chosen item. */
    public static abstract class OnItemSelectedListener {
        public void onItemSelected(CharSequence item, int position) {
        }

        public void onItemSelected(int position) {
        }
    }

    /** A shown confirm dialog: OK calls onConfirm, Cancel calls onCancel. */
    public static MaterialDialog createDialog(Context context, String title, String message,
                                              final DialogCallback callback, boolean cancelable) {
        // Only the two buttons reach the callback, so a cancelable dialog dismissed with back or
        // an outside touch calls neither method.
        return builder(context, title, message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onConfirm();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onCancel();
                    }
                })
                .cancelable(cancelable)
                .show();
    }

    /**
     * Passes a null title, which the builder drops, and leaves the dialog cancelable.
     */
    public static void showConfirmDialog(Context context, String message, DialogCallback callback) {
        createDialog(context, null, message, callback, true);
    }

    public static void showConfirmDialog(Context context, String title, String message, DialogCallback callback) {
        createDialog(context, title, message, callback, true);
    }

    public static void show(Context context, String title, String message, DialogCallback callback) {
        createDialog(context, title, message, callback, true);
    }

    /** A message with an OK button. */
    public static void showMessageDialog(Context context, String title, String message) {
        // No callback is attached, so OK only dismisses.
        builder(context, title, message).positiveText(android.R.string.ok).show();
    }

    /**
     * These three and show(Context, String, String) all forward to showMessageDialog unchanged.
     */
    public static void showMessage(Context context, String title, String message) {
        showMessageDialog(context, title, message);
    }

    public static void showDialog(Context context, String title, String message) {
        showMessageDialog(context, title, message);
    }

    public static void show(Context context, String title, String message) {
        showMessageDialog(context, title, message);
    }

    /** The items of a string-array resource. */
    public static void showListDialog(Context context, int arrayRes, final DialogItemListener listener) {
        // No title here; the builder reads the items from the array resource.
        new MaterialDialog.Builder(context)
                .items(arrayRes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Both callbacks run in this order for each tap, so a listener that
                        // overrides both handles the tap twice.
                        listener.onItemClick(text, which);
                        listener.onItemSelected(text, which);
                    }
                })
                .show();
    }

    /**
     * Aliases of showListDialog with an array resource that add nothing.
     */
    public static void showItemsDialog(Context context, int arrayRes, DialogItemListener listener) {
        showListDialog(context, arrayRes, listener);
    }

    public static void showItemDialog(Context context, int arrayRes, DialogItemListener listener) {
        showListDialog(context, arrayRes, listener);
    }

    public static void showItems(Context context, int arrayRes, DialogItemListener listener) {
        showListDialog(context, arrayRes, listener);
    }

    public static void showItemsDialog(Context context, int arrayRes, OnItemSelectedListener listener) {
        // Loads the strings here and passes a null title, so this takes the OnItemSelectedListener
        // path rather than the resource path of the DialogItemListener overload.
        showListDialog(context, null, context.getResources().getStringArray(arrayRes), listener);
    }

    public static void showListDialog(Context context, String title, String[] items,
                                      final OnItemSelectedListener listener) {
        builder(context, title, null)
                .items((CharSequence[]) items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The two-argument form runs before the index-only one, both for the same
                        // tap.
                        listener.onItemSelected(text, which);
                        listener.onItemSelected(which);
                    }
                })
                .show();
    }

    /**
     * Only the index reaches the listener, not the item text.
     */
    public static void showOptionDialog(Context context, String title, String[] items,
                                        final OnOptionSelectedListener listener) {
        builder(context, title, null)
                .items((CharSequence[]) items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        listener.onOptionSelected(which);
                    }
                })
                .show();
    }

    /** A shown indeterminate progress dialog. */
    public static MaterialDialog progressDialog(Context context, String message) {
        // Indeterminate spinner with no title; the caller keeps the returned dialog to dismiss it.
        return builder(context, null, message).progress(true, 0).show();
    }

    public static MaterialDialog progressDialog(Context context, int messageRes) {
        return progressDialog(context, context.getString(messageRes));
    }

    /**
     * Alias of progressDialog(Context, String), as is showLoadingDialog.
     */
    public static MaterialDialog showProgressDialog(Context context, String message) {
        return progressDialog(context, message);
    }

    public static MaterialDialog showLoadingDialog(Context context, String message) {
        return progressDialog(context, message);
    }

    public static MaterialDialog iconDialog(Context context, int iconRes, int messageRes) {
        // Built without the shared builder, with no buttons or title.
        return new MaterialDialog.Builder(context).iconRes(iconRes).content(messageRes).show();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either leaves that part out.
     */
    private static MaterialDialog.Builder builder(Context context, String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.content(message);
        }
        return builder;
    }
}
