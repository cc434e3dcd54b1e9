package com.qualatec.cloudcampus.view.recycler;

import android.view.View;
import android.widget.ViewFlipper;

import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.view.listview.ListDataLoader;
import com.qualatec.cloudcampus.view.listview.ListLoadHelper;
import com.qualatec.cloudcampus.view.listview.ListLoader;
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

        default void onLoadSuccess(List<T> page, boolean hasMore) {
            onLoaded(page, hasMore);
        }

        default void onResult(List<T> page, boolean hasMore) {
            onLoaded(page, hasMore);
        }

        default void onFailed() {
            onLoadFailed();
        }
    }

    /**
     * Implementers name the five hooks differently; each chain of defaults ends in a no-op.
     */
    public interface DataSource<T> {
        // number of cached items
        default int getItemCount() {
            return countItems();
        }

        default int countItems() {
            return getTotalCount();
        }

        default int getTotalCount() {
            return getCachedCount();
        }

        default int getCachedCount() {
            return getTitleRes();
        }

        default int getTitleRes() {
            return getLocalCount();
        }

        default int getLocalCount() {
            return 0;
        }

        // one page of cached items
        default List<T> queryHomeworks(long offset, long limit) {
            return queryItems(offset, limit);
        }

        default List<T> queryItems(long offset, long limit) {
            return queryRecords(offset, limit);
        }

        default List<T> queryRecords(long offset, long limit) {
            return queryPage(offset, limit);
        }

        default List<T> queryPage(long offset, long limit) {
            return getFeeds(offset, limit);
        }

        default List<T> getFeeds(long offset, long limit) {
            return getCachedItems(offset, limit);
        }

        default List<T> getCachedItems(long offset, long limit) {
            return loadData(offset, limit);
        }

        default List<T> loadData(long offset, long limit) {
            return loadByTime(offset, limit);
        }

        default List<T> loadByTime(long offset, long limit) {
            return getLocalItems(offset, limit);
        }

        default List<T> getLocalItems(long offset, long limit) {
            return null;
        }

        // asks the server for the first (refresh) or the next page
        default void loadPage(LoadCallback<T> callback, boolean refresh) {
            loadData(callback, refresh);
        }

        default void loadData(LoadCallback<T> callback, boolean refresh) {
            loadFeeds(callback, refresh);
        }

        default void loadFeeds(LoadCallback<T> callback, boolean refresh) {
            fetchFeeds(callback, refresh);
        }

        default void fetchFeeds(LoadCallback<T> callback, boolean refresh) {
            loadFromNetwork(callback, refresh);
        }

        default void loadFromNetwork(LoadCallback<T> callback, boolean refresh) {
            loadFromServer((ListLoader.Callback<T>) callback, refresh);
        }

        default void loadFromServer(ListLoader.Callback<T> callback, boolean refresh) {
            loadNews((ListLoadHelper.ListCallback<T>) callback, refresh);
        }

        default void loadNews(ListLoadHelper.ListCallback<T> callback, boolean refresh) {
            fetchRemote((ListDataLoader.LoadCallback<T>) callback, refresh);
        }

        default void fetchRemote(ListDataLoader.LoadCallback<T> callback, boolean refresh) {
        }

        // replaces the cache with the first page
        default void resetHomeworks(List<T> page) {
            replaceAll(page);
        }

        default void replaceAll(List<T> page) {
            replaceFeeds(page);
        }

        default void replaceFeeds(List<T> page) {
            replaceCache(page);
        }

        default void replaceCache(List<T> page) {
            saveRecords(page);
        }

        default void saveRecords(List<T> page) {
            onDataLoaded(page);
        }

        default void onDataLoaded(List<T> page) {
            saveList(page);
        }

        default void saveList(List<T> page) {
            replaceLocalItems(page);
        }

        default void replaceLocalItems(List<T> page) {
        }

        // adds a later page to the cache
        default void appendHomeworks(List<T> page) {
            saveItems(page);
        }

        default void saveItems(List<T> page) {
            insertRecordsBatch(page);
        }

        default void insertRecordsBatch(List<T> page) {
            saveAll(page);
        }

        default void saveAll(List<T> page) {
            saveFeeds(page);
        }

        default void saveFeeds(List<T> page) {
            appendCache(page);
        }

        default void appendCache(List<T> page) {
            onMoreDataLoaded(page);
        }

        default void onMoreDataLoaded(List<T> page) {
            cacheList(page);
        }

        default void cacheList(List<T> page) {
            appendLocalItems(page);
        }

        default void appendLocalItems(List<T> page) {
        }
    }

    /**
     * What BaseRecyclerActivity/Fragment supply: the request for a page and the item class.
     */
    public interface Callback<T> {
        Class<T> getItemClass();

        default Observable<List<T>> requestData(boolean refresh) {
            return requestNoticeList(refresh);
        }

        default Observable<List<T>> requestNoticeList(boolean refresh) {
            return loadData(refresh);
        }

        default Observable<List<T>> loadData(boolean refresh) {
            return fetchCourseModules(refresh);
        }

        default Observable<List<T>> fetchCourseModules(boolean refresh) {
            return Observable.empty();
        }

        /** Key under which putData keeps the page context. */
        default String getPageKey() {
            return getPageContextKey();
        }

        default String getPageContextKey() {
            return getCacheKey();
        }

        default String getCacheKey() {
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
     * Loads the first page through the host (its onPullRefresh calls load(true)), after the host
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
                items.addAll(DataManager.getInstance().getDao3(itemClass).queryForAll());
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
        if (source.getItemCount() > 0) {
            List<T> cached = source.queryHomeworks(0, PAGE_SIZE);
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

    private class Page implements ListLoader.Callback<T>, ListLoadHelper.ListCallback<T>, ListDataLoader.LoadCallback<T> {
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
                source.resetHomeworks(page);
            } else {
                source.appendHomeworks(page);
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
