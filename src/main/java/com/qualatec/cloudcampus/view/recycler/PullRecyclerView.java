/*
 * Wraps a RecyclerView in a SwipeRefreshLayout inside a FrameLayout, turning the swipe gesture
 * into onRefresh and scrolling down to the last row into onLoadMore on a single
 * OnRecyclerRefreshListener. The loadingMore flag and the refresh indicator keep requests apart:
 * no load more starts while either is active, so the listener must end each request with
 * stopLoading, stopRefresh or stopLoadMore. Most other public methods forward to the inner views
 * or the RecyclerAdapter, and several are aliases of one another. The header methods need
 * setAdapter to have been called first, and the visible-position queries need a layout manager
 * that implements both LayoutManager types.
 */
package com.qualatec.cloudcampus.view.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qualatec.cloudcampus.view.recycler.layoutmanager.LayoutManager;

/**
 * 下拉刷新、滑到底部加载更多的RecyclerView
 */
public class PullRecyclerView extends FrameLayout {

    public interface OnRecyclerRefreshListener {
        /**
         * Only onLoadMore must be implemented; refresh has an empty default.
         */
        default void onRefresh() {
        }

        void onLoadMore();

        default void onLoadComplete() {
        }
    }

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private OnRecyclerRefreshListener listener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private View attachedView;

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A user swipe reaches the listener here, while autoRefresh calls the listener directly
        // after showing the indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Fires only on a downward scroll (dy > 0), so a short list that cannot scroll never
            // asks for more. The last position counts every adapter row, headers and the empty
            // view included: with 2 headers and 20 items, load more starts once position 21 shows.
            // loadingMore is set before the listener is called, so further scroll events wait for
            // stopLoadMore.
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Asks for the next page once the last row shows.
                if (dy > 0 && loadMoreEnabled && !loadingMore && !refreshLayout.isRefreshing() && listener != null
                        && getLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setOnRecyclerRefreshListener(OnRecyclerRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        refreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // The argument must also be a RecyclerView.LayoutManager, or the cast throws
        // ClassCastException.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Adds rather than replaces: each call stacks another listener alongside the internal
     * load-more one.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        recyclerView.setOnTouchListener(touchListener);
    }

    public void setAdapter(RecyclerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public RecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void setRefreshEnable(boolean enabled) {
        setRefreshEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Does not change loadingMore; a request already running still has to end with
        // stopLoadMore.
        loadMoreEnabled = enabled;
    }

    public void setPullEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setHasMore(boolean hasMore) {
        setLoadMoreEnabled(hasMore);
    }

    /**
     * Shows the refresh indicator without asking the listener.
     */
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Shows the refresh indicator and asks the listener for the first page.
     */
    public void autoRefresh() {
        showLoading();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void refresh() {
        autoRefresh();
    }

    public void reload() {
        autoRefresh();
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    public void refreshComplete() {
        stopRefresh();
    }

    public void finishRefresh() {
        stopRefresh();
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    public void finishLoadMore() {
        stopLoadMore();
    }

    /**
     * Ends both kinds of request, so PageLoader can call one method whichever action started the
     * load.
     */
    public void stopLoading() {
        stopRefresh();
        stopLoadMore();
    }

    /**
     * Puts view over the list until detachView.
     */
    public void attachView(View view) {
        // Detaching first keeps at most one attached view; because it is added last to the
        // FrameLayout, it lies above the list.
        detachView();
        attachedView = view;
        addView(view);
    }

    public void detachView() {
        if (attachedView != null) {
            removeView(attachedView);
            attachedView = null;
        }
    }

    public void addHeaderView(View header) {
        // Throws NullPointerException if setAdapter has not been called yet.
        adapter.addHeaderView(header);
    }

    public void clearHeaderViews() {
        adapter.clearHeaderViews();
    }

    public void removeHeaderView() {
        clearHeaderViews();
    }

    public void hideHeaderView() {
        clearHeaderViews();
    }

    public void setSelection(int position) {
        // position is an adapter position, so header rows count toward it.
        recyclerView.scrollToPosition(position);
    }

    public void moveToPosition(int position) {
        setSelection(position);
    }

    public int getFirstVisibleItemPosition() {
        // The layout manager must implement this project's LayoutManager interface.
        return ((LayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return ((LayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }
}
