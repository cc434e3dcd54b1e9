/*
 * Row of icons with one per pager page, where the current page's icon is marked selected. The
 * indicator listens to the pager itself and forwards each pager callback to one optional listener.
 * onPageSelected updates the icons before forwarding.
 */
package com.qualatec.cloudcampus.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一排图标指示ViewPager的当前页; 图标来自adapter的IndicatorAdapter.getIconResId, 当前页的图标为selected
 */
public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        // The pager's adapter must implement IndicatorAdapter, or this cast throws.
        IndicatorAdapter icons = (IndicatorAdapter) viewPager.getAdapter();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        // The icons are rebuilt on each call, so they match the adapter's count only at that
        // moment; later changes need another setViewPager.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons.getIconResId(i));
            icon.setPadding(padding, 0, padding, 0);
            addView(icon);
        }
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        // Moves the pager as well; the selected state lets a selector drawable mark the current
        // icon.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    /**
     * Use this rather than adding a listener to the pager, so onPageSelected arrives after the
     * icons update.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the icons in step when the pager changes page by swipe.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
