package com.qualatec.cloudcampus.view.listview;

import android.widget.BaseAdapter;

import com.qualatec.cloudcampus.view.recycler.PageLoader;

import java.util.List;

/**
 * PageLoader for an XListView: pull to refresh asks the source for the first page, reaching the
 * end asks for the next one.
 */
public class ListLoader<T> extends PageLoader<T, Object> implements XListView.XListViewListener {

    private final XListView listView;
    private final BaseAdapter adapter;

    public ListLoader(PageLoader.DataSource<T> source, XListView listView, BaseAdapter adapter, List<T> items) {
        super(source, items);
        this.listView = listView;
        this.adapter = adapter;
        showCached();
        listView.setXListViewListener(this);
    }

    @Override
    public void refresh() {
        listView.autoRefresh();
    }

    @Override
    protected void onPageDone(boolean more) {
        adapter.notifyDataSetChanged();
        onPageFailed();
        listView.setPullLoadEnable(more);
    }

    @Override
    protected void onPageFailed() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
