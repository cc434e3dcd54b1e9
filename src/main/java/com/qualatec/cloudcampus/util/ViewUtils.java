/*
 * Helps with touch areas and underlined text: one method enlarges a view's tappable region through
 * its parent's TouchDelegate, and the other appends fully underlined text to a TextView.
 */
package com.qualatec.cloudcampus.util;

import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    /**
     * 通过Post方式扩大点按区域
     */
    public static void expandTouchArea(final View delegateView, final int top, final int bottom, final int left, final int right) {
        final View parent = (View) delegateView.getParent();
        // Posted to the parent so the hit rectangle is read after layout; read any earlier, it
        // could still be empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                delegateView.setEnabled(true);
                delegateView.getHitRect(bounds);
                // Each side grows by its own pixel amount; e.g. hit rect 100,100–140,140 with
                // every amount 20 becomes 80,80–160,160.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, delegateView);
                // The parent is read again at run time and must still be a View. The new delegate
                // replaces any the parent already had, so only one child per parent can be
                // enlarged this way.
                if (View.class.isInstance(delegateView.getParent())) {
                    ((View) delegateView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public static void appendUnderlined(TextView textView, String text) {
        SpannableString spanStr = new SpannableString(text);
        // The underline covers the whole new string, which is then added after the text already in
        // the view.
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.append(spanStr);
    }
}
