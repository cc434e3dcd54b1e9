/*
 * Extends ListView with a pull-down header that triggers a refresh and a footer that triggers
 * loading more, and reports both to an XListViewListener. onTouchEvent grows the header while the
 * top of the list is pulled, and on release either calls autoRefresh or collapses the header.
 * Scrolling to the end and tapping the footer both go through startLoadMore. The refreshing and
 * loadingMore flags block new requests until the owner calls stopRefresh or stopLoadMore, and a
 * load more never starts during a refresh. The view registers itself as its own scroll listener
 * and forwards events to the one set through setOnScrollListener.
 */
package com.qualatec.cloudcampus.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(滑到底部或点击底部)加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private final int refreshHeight;
    private XListViewListener listener;
    private OnScrollListener scrollListener;
    private ListAdapter adapter;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean autoLoadEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pull distance in pixels needed to trigger a refresh is 60 dp, for example 120 px at
        // density 2; the footer's minimum height is two thirds of it, which is 80 px there.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts at height 0 so it is hidden; setHeaderHeight changes this same
        // LayoutParams object.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(refreshHeight * 2 / 3);
        footer.setText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Calls super directly because the overridden setOnScrollListener only stores a delegate.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * A refresh started before the listener was set (autoRefresh) reaches it now.
     */
    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
        if (refreshing && listener != null) {
            listener.onRefresh();
        }
    }

    public void setPullRefreshEnable(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnable(boolean enabled) {
        pullLoadEnabled = enabled;
        // Hiding the footer removes the tap target; startLoadMore checks the same flag for
        // scroll-triggered loads.
        footer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enabled) {
        autoLoadEnabled = enabled;
    }

    public void autoRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        header.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText("加载更多");
    }

    /**
     * Requires the adapter passed to setAdapter to be a BaseAdapter, or the cast throws
     * ClassCastException.
     */
    public void notifyListChanged() {
        ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    private void startLoadMore() {
        // Runs only when pull loading is enabled, nothing is loading or refreshing, and a listener
        // exists; loadingMore stays true until stopLoadMore, so repeated scroll events at the
        // bottom send one request.
        if (pullLoadEnabled && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Clamps at 0, since a pull that moves back up can produce a negative height.
        header.getLayoutParams().height = Math.max(height, 0);
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int pulled = header.getLayoutParams().height;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the previous event; lastY is updated on every move, so dy is
                // measured per event and not from where the touch started.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (pulled > 0 || dy > 0)) {
                    // The header grows by half the finger movement: 40 px of drag adds 20 px, so
                    // reaching 120 px needs 240 px. The prompt is chosen from the height before
                    // this step, and returning true consumes the move so the list itself does not
                    // scroll.
                    setHeaderHeight(pulled + (int) (dy / 2));
                    header.setText(pulled >= refreshHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, a header at or beyond refreshHeight starts the refresh and stays
                // open; a shorter one collapses and nothing is sent.
                if (!refreshing && pulled > 0) {
                    if (pulled >= refreshHeight) {
                        autoRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The list keeps listening itself and passes every scroll on to listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Rows besides the refresh header and the footer.
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // With one header and one footer, a totalItemCount of 2 means there are no data rows, so
        // an empty list does not ask for more; otherwise reaching the last position, the footer,
        // starts a load.
        if (autoLoadEnabled && hasRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
