/*
 * Scrolls its whole content vertically so the first child, the header, can slide off the top by up
 * to the header's measured height. onMeasure sizes the last child to the layout's height minus the
 * middle children. onInterceptTouchEvent decides when a vertical drag belongs to this layout
 * instead of the children, onTouchEvent turns that drag into scrollBy, and scrollTo clamps the
 * offset and reports it. lastY and dragging are shared between the two touch methods.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 竖直排列的头部+标签+列表。先把头部整体上滚出屏幕（最多滚动头部高度），
 * 列表回到顶部（由 ScrollChecker 判断）后再下拉才把头部滚回来。
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * The header is pulled back down only while this checker's isAtTop returns true.
     */
    private final ScrollChecker helper = new ScrollChecker();
    private final int touchSlop;
    private OnScrollListener onScrollListener;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollChecker getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /** 头部（第一个子视图）的高度 */
    private int getMaxY() {
        View header = getChildAt(0);
        return header == null ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 最后一个子视图（列表）的高度为本视图高度减去中间的标签栏，头部滚出后列表正好铺满
        int count = getChildCount();
        if (count > 1) {
            // Example: a height of 1000 with a 100-pixel tab bar gives the list 900, so once the
            // header is scrolled out, the tab bar and list fill the layout exactly.
            int height = MeasureSpec.getSize(heightMeasureSpec);
            for (int i = 1; i < count - 1; i++) {
                height -= getChildAt(i).getMeasuredHeight();
            }
            getChildAt(count - 1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    // Upward drags are taken while the header is still partly visible. Downward
                    // drags are taken only when the header is partly hidden and the list is at its
                    // top; otherwise the children keep the gesture.
                    boolean up = dy < 0 && getScrollY() < getMaxY();
                    boolean down = dy > 0 && getScrollY() > 0 && helper.isAtTop();
                    if (up || down) {
                        dragging = true;
                        // Resetting lastY here keeps the slop distance out of the first scroll
                        // step.
                        lastY = ev.getY();
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - ev.getY()));
            lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxY = getMaxY();
        // Clamped to 0..header height. For example, with a 300-pixel header scrolled to 250, an
        // 80-pixel upward drag asks for 330 and stops at 300.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(x, y);
        if (onScrollListener != null) {
            onScrollListener.onScroll(y, maxY);
        }
    }
}
