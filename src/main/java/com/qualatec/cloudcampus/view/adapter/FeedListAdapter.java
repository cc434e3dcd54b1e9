/*
 * Adds bulk inserts to BaseListAdapter2 and redraws the list after each one.
 */
package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;

import java.util.List;

/**
 * 信息流列表适配器, 支持在头部插入和在尾部追加
 */
public abstract class FeedListAdapter<T> extends BaseListAdapter2<T> {

    public FeedListAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }

    /**
     * index must be from 0 to the current count, or addAll throws; 0 puts the data at the head.
     */
    public void insertData(int index, List<T> data) {
        items.addAll(index, data);
        notifyDataSetChanged();
    }

    public void appendData(List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }
}
