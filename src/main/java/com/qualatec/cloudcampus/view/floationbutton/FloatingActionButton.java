/*
 * Round image button that slides down off its place and back, driven by the scroll direction of an
 * attached list. Each scroll callback compares the list's first visible position with the one from
 * the previous callback. A rise hides the button and a fall shows it.
 */
package com.qualatec.cloudcampus.view.floationbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.qualatec.cloudcampus.R;

/**
 * 圆形悬浮按钮; 绑定列表后, 列表向下滚动时隐藏, 向上滚动时显示
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(getResources().getColor(R.color.primary));
        setBackgroundDrawable(background);
    }

    public void show() {
        animate().translationY(0);
    }

    public void hide() {
        // Moves down by twice its own height; show() animates the offset back to zero.
        animate().translationY(getHeight() * 2);
    }

    public void attachToListView(AbsListView listView) {
        // AbsListView keeps a single scroll listener, so this replaces any set before.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirst;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a change of the first visible row counts; scrolling within one row changes
                // nothing.
                if (firstVisibleItem > lastFirst) {
                    hide();
                } else if (firstVisibleItem < lastFirst) {
                    show();
                }
                lastFirst = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }
}
