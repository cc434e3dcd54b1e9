/*
 * Works like ListDataLoader but is typed on LoadListener; both interfaces add nothing to
 * PageLoader.DataSource, so the constructor only forwards its arguments to ListLoader.
 */
package com.qualatec.cloudcampus.view.listview;

import android.widget.BaseAdapter;

import com.qualatec.cloudcampus.view.recycler.PageLoader;

import java.util.List;

public class ListLoadHelper<T> extends ListLoader<T> {

    public interface LoadListener<T> extends PageLoader.DataSource<T> {
    }

    public ListLoadHelper(LoadListener<T> listener, XListView listView, BaseAdapter adapter, List<T> items) {
        super(listener, listView, adapter, items);
    }
}
