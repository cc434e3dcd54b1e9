/*
 * Reports whether the scrollable view from a provider is scrolled to its very top, and forwards
 * vertical flings to that view. The view is fetched from the provider on every call, so the
 * provider can swap views at any time. isAtTop dispatches on the view's type to one static check
 * per kind, and fling dispatches the same way to the matching platform scroll call.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/** 用于ListView LinearRecyclerView 等判断第一个Item是否显示完并滚到顶部 */

public class ScrollChecker {
    public interface ScrollableViewProvider {
        View getScrollableView();
    }

    private ScrollableViewProvider provider;

    public void setProvider(ScrollableViewProvider provider) {
        this.provider = provider;
    }

    private View getScrollableView() {
        return provider == null ? null : provider.getScrollableView();
    }

    /**
     * A missing provider or a null view counts as at top. A view of any type other than
     * AdapterView, ScrollView, RecyclerView or WebView throws IllegalStateException.
     */
    public boolean isAtTop() {
        boolean atTop;
        View scrollableView = getScrollableView();
        if (null == scrollableView) {
            atTop = true;
        } else if (scrollableView instanceof AdapterView) {
            // AdapterView is tested first, so ListView and GridView subclasses go through
            // isAdapterViewAtTop.
            atTop = isAdapterViewAtTop((AdapterView) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            atTop = isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            atTop = isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if(scrollableView instanceof WebView){
            atTop = isWebViewAtTop((WebView) scrollableView);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
        return atTop;
    }

    /** 只判断了 LinearLayoutManager */
    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        boolean atTop = false;

        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Any other layout manager, or no layout manager at all, leaves the result false.
            if (layoutManager instanceof LinearLayoutManager) {
                // Both conditions below are needed. Position 0 alone is also true while the first
                // row is partly scrolled off, for example with its top at -12 px, and that case
                // must not count as top.
                int manCurFirstItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View manCurFirstVisChild = recyclerView.getChildAt(0);

                if (null == manCurFirstVisChild) {// 界面无显示内容的时候也是atop
                    atTop = true;
                } else if (manCurFirstItemPosition == 0 && manCurFirstVisChild.getTop() == 0) {
                    atTop = true;
                }
            }
        }

        return atTop;
    }

    private static boolean isAdapterViewAtTop(AdapterView absListView) {
        boolean atTop = false;

        if (absListView != null) {
            int curFirstItemPosition = absListView.getFirstVisiblePosition();
            View curFirstVisChild = absListView.getChildAt(0);

            if (null == curFirstVisChild) {// 界面无显示内容的时候也是atop
                atTop = true;
            } else if (curFirstItemPosition == 0 && curFirstVisChild.getTop() == 0) {
                atTop = true;
            }
        }

        return atTop;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        boolean atTop = false;
        if (scrollView != null) {
            int height = scrollView.getScrollY();
            // getScrollY is 0 when the view is unscrolled, and values below 0 are also accepted as
            // top.
            if (height <= 0) {
                atTop = true;
            }
        }

        return atTop;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        boolean atTop = false;

        if (null != webView) {
            int height = webView.getScrollY();
            if (height <= 0) {
                atTop = true;
            }
        }

        return atTop;
    }

    /**
     * The lint API warning is suppressed because AbsListView.fling(int) only exists from API 21,
     * which the SDK check guards.
     */
    @SuppressLint("NewApi")
    public void fling(int velocityY, int yy, int distance) {
        View v = getScrollableView();
        // Only these four types react. Any other view, including an AdapterView that is not an
        // AbsListView, or a null view, is left unchanged.
        if (v instanceof AbsListView) {
            AbsListView absListView = (AbsListView) v;
            if (Build.VERSION.SDK_INT >= 21) {
                absListView.fling(velocityY);
            } else {
                // Before API 21 the list is smooth-scrolled instead. smoothScrollBy takes yy as
                // the pixel distance and distance as the duration in milliseconds.
                absListView.smoothScrollBy(yy, distance);
            }

        } else if (v instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) v;
            scrollView.fling(velocityY);

        } else if (v instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) v;
            recyclerView.fling(0, velocityY);

        } else if (v instanceof WebView) {
            WebView web = (WebView) v;
            web.flingScroll(0, velocityY);
        }
    }
}
