package com.qualatec.cloudcampus.view.recycler;

import android.view.View;
import android.widget.ViewFlipper;

import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.data.DataManager;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

/**
 * 分页加载: 下拉刷新取第一页, 滑到底部取下一页; 服务器说没有更多(或返回空页)后不再加载更多.
 * 两种用法: DataSource(回调取页, 本地缓存由它的count/query/replace/append实现, 首屏先显示缓存),
 * 或 BaseRecyclerActivity/Fragment 的 Callback(返回Observable, 条目类是数据库表时缓存到数据库).
 */
public class PageLoader<T, E> implements PullRecyclerView.OnRecyclerRefreshListener {
    public static final int PAGE_SIZE = 20;
    private static final int CHILD_CONTENT = 0, CHILD_EMPTY = 1, CHILD_ERROR = 3;

    /**
     * Handed to the source with each request; the source answers with exactly one call.
     */
    public interface LoadCallback<T> {
        void onLoaded(List<T> page, boolean hasMore);

        void onLoadFailed();
    }

    /**
     * Where the pages come from: the server (loadPage) and the source's own cache, shown first.
     */
    public interface DataSource<T> {
        /** Number of cached items. */
        default int getTotalCount() {
            return 0;
        }

        /** One page of cached items. */
        default List<T> queryItems(long offset, long limit) {
            return null;
        }

        /** Asks the server for the first (refresh) or the next page. */
        void loadPage(LoadCallback<T> callback, boolean refresh);

        /** Replaces the cache with the first page. */
        default void replaceAll(List<T> page) {
        }

        /** Adds a later page to the cache. */
        default void saveItems(List<T> page) {
        }
    }

    /**
     * What BaseRecyclerActivity/Fragment supply: the request for a page and the item class.
     */
    public interface Callback<T> {
        Class<T> getItemClass();

        Observable<List<T>> requestData(boolean refresh);

        /** Key under which putData keeps the page context. */
        default String getPageKey() {
            return null;
        }

        /** A header shown above the list, or null. */
        default View createHeaderView() {
            return null;
        }
    }

    public interface OnDataLoadedListener<T> {
        void onLoaded(List<T> data, boolean refresh);
    }

    /**
     * Writes single items to the database table of the item class.
     */
    public class Cache {
        public void add(T item) {
            DataManager.getInstance().saveAll(Collections.singletonList(item), itemClass);
        }

        public void insert(T item) {
            add(item);
        }

        public void update(T item) {
            add(item);
        }
    }

    protected final List<T> items;
    private DataSource<T> source;
    private PullRecyclerView recycler;
    private RecyclerAdapter adapter;
    private RxAppCompatActivity activity;
    private Callback<T> callback;
    private ViewFlipper flipper;
    private Class<T> itemClass;
    private Cache cache;
    private OnDataLoadedListener<T> dataLoadedListener;
    /** False once the server said there is no more, or a page came back empty. */
    private boolean more = true;
    private final Map<String, E> pageData = new HashMap<>();

    public PageLoader(DataSource<T> source, PullRecyclerView recycler, RecyclerAdapter adapter, List<T> items) {
        this(source, items);
        this.recycler = recycler;
        this.adapter = adapter;
        recycler.setOnRecyclerRefreshListener(this);
        showCached();
    }

    /**
     * For list views: the subclass keeps the view and calls showCached once its fields are set.
     */
    protected PageLoader(DataSource<T> source, List<T> items) {
        this.source = source;
        this.items = items;
    }

    /**
     * Loads the first page through the host (its onRefresh calls load(true)), after the host
     * has stored this loader.
     */
    @SuppressWarnings("unchecked")
    public PageLoader(RxAppCompatActivity activity, Callback<T> callback, final PullRecyclerView recycler, ViewFlipper flipper) {
        this.activity = activity;
        this.callback = callback;
        this.recycler = recycler;
        this.adapter = recycler.getAdapter();
        this.flipper = flipper;
        this.items = adapter.getData();
        View header = callback.createHeaderView();
        if (header != null) {
            recycler.addHeaderView(header);
        }
        itemClass = callback.getItemClass();
        if (itemClass != null && itemClass.isAnnotationPresent(DatabaseTable.class)) {
            cache = new Cache();
            try {
                items.addAll(DataManager.getInstance().getDao(itemClass).queryForAll());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        recycler.post(new Runnable() {
            @Override
            public void run() {
                recycler.autoRefresh();
            }
        });
    }

    protected void showCached() {
        if (source.getTotalCount() > 0) {
            List<T> cached = source.queryItems(0, PAGE_SIZE);
            if (cached != null) {
                items.addAll(cached);
                onPageDone(true);
            }
        }
    }

    // ---------- DataSource mode ----------

    public void refresh() {
        recycler.autoRefresh();
    }

    public void reload() {
        refresh();
    }

    public void start() {
        refresh();
    }

    public void startLoad() {
        refresh();
    }

    public void load() {
        refresh();
    }

    public void reset() {
        items.clear();
        onPageDone(true);
    }

    @Override
    public void onRefresh() {
        source.loadPage(new Page(true), true);
    }

    @Override
    public void onLoadMore() {
        if (more) {
            source.loadPage(new Page(false), false);
        } else {
            onPageFailed();
        }
    }

    /**
     * Called after a page was added (more: whether to keep loading at the end).
     */
    protected void onPageDone(boolean more) {
        adapter.notifyDataSetChanged();
        recycler.stopLoading();
        recycler.setLoadMoreEnabled(more);
    }

    protected void onPageFailed() {
        recycler.stopLoading();
    }

    private class Page implements LoadCallback<T> {
        private final boolean refresh;

        Page(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onLoaded(List<T> page, boolean hasMore) {
            if (page == null) {
                page = Collections.emptyList();
            }
            if (refresh) {
                items.clear();
                source.replaceAll(page);
            } else {
                source.saveItems(page);
            }
            items.addAll(page);
            more = hasMore && !page.isEmpty();
            onPageDone(more);
        }

        @Override
        public void onLoadFailed() {
            onPageFailed();
        }
    }

    // ---------- Callback mode ----------

    public void load(final boolean refresh) {
        callback.requestData(refresh).compose(activity.<List<T>>bindToLifecycle()).subscribe(new Action1<List<T>>() {
            @Override
            public void call(List<T> page) {
                if (page == null) {
                    // no items: the screen shows its own view (a purchase view) in place of the list
                    recycler.stopLoading();
                    return;
                }
                if (refresh) {
                    items.clear();
                    if (cache != null) {
                        DataManager.getInstance().deleteAll(itemClass);
                    }
                }
                items.addAll(page);
                if (cache != null) {
                    DataManager.getInstance().saveAll(page, itemClass);
                }
                adapter.notifyDataSetChanged();
                recycler.stopLoading();
                flipper.setDisplayedChild(items.isEmpty() ? CHILD_EMPTY : CHILD_CONTENT);
                if (dataLoadedListener != null) {
                    dataLoadedListener.onLoaded(page, refresh);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                recycler.stopLoading();
                if (items.isEmpty()) {
                    flipper.setDisplayedChild(CHILD_ERROR);
                }
            }
        });
    }

    public void setOnDataLoadedListener(OnDataLoadedListener<T> listener) {
        this.dataLoadedListener = listener;
    }

    public void setPullEnabled(boolean enabled) {
        recycler.setLoadMoreEnabled(enabled);
    }

    /**
     * Null when the item class is not a database table.
     */
    public Cache getCache() {
        return cache;
    }

    public void putData(String key, E data) {
        pageData.put(key, data);
    }

    public E getData() {
        return pageData.get(callback.getPageKey());
    }
}
