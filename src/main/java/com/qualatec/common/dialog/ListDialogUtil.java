/*
 * Shows a MaterialDialog list of strings and reports the tapped item's index; both public entry
 * points wrap their own one-method callback in a MaterialDialog.ListCallback and share one private
 * builder.
 */
package com.qualatec.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A list of choices in a MaterialDialog; the listener gets the chosen position.
 */
public class ListDialogUtil {

    /**
     * Same shape as ListDialogCallback; each is adapted by its own overload.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface ListDialogCallback {
        void onSelected(int index);
    }

    /**
     * The position passed on is the index into items.
     */
    public static void show(Context context, String title, String[] items, final OnItemClickListener listener) {
        show(context, title, items, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                listener.onItemClick(which);
            }
        });
    }

    public static void showListDialog(Context context, String title, String[] items, final ListDialogCallback callback) {
        show(context, title, items, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                callback.onSelected(which);
            }
        });
    }

    /**
     * The title is left out when null or empty, and the dialog is built and shown in one chain.
     */
    private static void show(Context context, String title, String[] items, MaterialDialog.ListCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        builder.items((CharSequence[]) items).itemsCallback(callback).show();
    }
}
