/*
 * Shows a focusable popup over an anchor view that fills the screen width and everything below the
 * status bar, and closes it when its content is tapped. One method inflates the content from a
 * layout id; the other takes a view that is already built.
 */
package com.qualatec.cloudcampus.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class OverlayPopup {

    public static void showInflatedPopup(Context context, View anchorView, int bindView) {
        View mContentView = LayoutInflater.from(context).inflate(bindView, null);
        // Height is the screen height minus the status bar, and the window is placed at y equal to
        // the status bar height, so it covers everything from just under the bar to the bottom;
        // e.g. a 1920 screen with a 60 bar gives an 1860-tall popup at y 60.
        PopupWindow popupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight() - DensityUtil.getStatusBarHeight(), true);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, DensityUtil.getStatusBarHeight());
        mContentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public static void showViewPopup(View anchorView, View bindedView) {
        final PopupWindow popupWindow = new PopupWindow(bindedView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight() - DensityUtil.getStatusBarHeight(), true);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, DensityUtil.getStatusBarHeight());
        // A tap on the content view that no child consumes dismisses the popup; this replaces any
        // click listener the view already had.
        bindedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

}
