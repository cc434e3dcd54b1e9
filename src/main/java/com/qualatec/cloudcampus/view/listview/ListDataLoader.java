/*
 * Passes a DataSource, an XListView, its adapter and the item list unchanged to ListLoader, which
 * shows cached items and registers itself as the list's listener.
 */
package com.qualatec.cloudcampus.view.listview;

import android.widget.BaseAdapter;

import com.qualatec.cloudcampus.view.recycler.PageLoader;

import java.util.List;

public class ListDataLoader<T> extends ListLoader<T> {

    public interface DataSource<T> extends PageLoader.DataSource<T> {
    }

    public ListDataLoader(DataSource<T> source, XListView listView, BaseAdapter adapter, List<T> items) {
        super(source, listView, adapter, items);
    }
}
