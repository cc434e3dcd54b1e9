/*
 * Steps the pager forward one page every INTERVAL milliseconds through a self-reposting runnable,
 * wrapping to the first page.
 */
package com.qualatec.cloudcampus.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager: startAutoScroll后每隔几秒翻到下一页, 最后一页之后回到第一页
 */
public class HeadViewPager extends ViewPager {
    private static final long INTERVAL = 4000L;

    /**
     * Reposts itself even with fewer than two pages, so the loop runs until stopAutoScroll; with 3
     * pages, page 2 goes to (2 + 1) % 3 = 0.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public HeadViewPager(Context context) {
        super(context);
    }

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing any pending post first keeps only one loop running when this is called twice.
        stopAutoScroll();
        postDelayed(nextPage, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(nextPage);
    }
}
