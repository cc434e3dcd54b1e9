/*
 * Draws one dot per adapter page: opaque white for the current page, half-transparent white for
 * the rest. Page selection updates the current index and adapter data changes trigger a redraw, so
 * the dot count follows the adapter.
 */
package com.qualatec.cloudcampus.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一排圆点指示ViewPager的当前页, 页数变化时跟着变
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // The pager must already have an adapter when this is called.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
        current = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        // The radius is 3 dp converted to pixels.
        float radius = 3 * getResources().getDisplayMetrics().density;
        // Dot centers are 4 radii apart; e.g. 3 pages, radius 6 and width 200 give left = (200 -
        // 66) / 2 + 6 = 73, so the centers fall at 73, 97 and 121.
        float left = (getWidth() - (count * 4 - 1) * radius) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(left + i * 4 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
