/*
 * Builds one TextView tab per adapter page in a horizontal LinearLayout, each clicking through to
 * its page, and draws an indicator bar under the current tab. setViewPager builds the tabs and
 * registers a page listener that records the scroll position for onDraw, centers the selected tab
 * and forwards every callback to the listener from setOnPageChangeListener. The pager must already
 * have its adapter, and tabs are built only then, so later adapter changes do not show.
 */
package com.qualatec.cloudcampus.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;

/**
 * ViewPager的标签栏: 每页一个标签(adapter的页标题), 当前页下方画指示线, 点击标签翻到该页
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private ViewPager viewPager;
    /**
     * Outside listener, read at each callback, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * The listener this strip registered, kept so setViewPager can remove it from the old pager.
     */
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Page at the left of the current scroll and the fraction toward the next one, both written by
     * onPageScrolled and read by onDraw.
     */
    private int current;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill the viewport so the tabs, each weighted 1 with zero width, share the whole width
        // when they fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.primary));
        // 2dp in pixels, so 4 px at density 2.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(final ViewPager viewPager) {
        if (this.viewPager != null && pageListener != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        tabs.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Places the indicator at the pager's current page before any scroll event arrives.
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                current = position;
                offset = positionOffset;
                invalidate();
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                View tab = tabs.getChildAt(position);
                // Centers the tab: with strip width 400, tab width 100 and tab left 500, the
                // scroll target is 500 - 150 = 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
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
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        // Slides both edges toward the next tab: tab 1 spanning 100 to 200, tab 2 spanning 200 to
        // 300 and offset 0.5 give 150 to 250; the last tab has no next and stays put.
        View next = tabs.getChildAt(current + 1);
        if (next != null) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
