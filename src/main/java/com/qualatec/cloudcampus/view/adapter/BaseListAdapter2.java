/*
 * Backs a ListView with a list of items. getView inflates layoutId only when no view is recycled,
 * keeps a ViewHolder in the view's tag, and passes holder and item to the subclass's convert.
 * setData and remove change the list and call notifyDataSetChanged so the list redraws.
 */
package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器: 每项由layoutId填充, 由子类在convert中绑定
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter {
    protected Context context;
    protected int layoutId;
    /**
     * Held by reference, so outside changes reach the adapter but show only after
     * notifyDataSetChanged.
     */
    protected List<T> items;

    public BaseListAdapter2(Context context, int layoutId) {
        this(context, layoutId, new ArrayList<T>());
    }

    public BaseListAdapter2(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView must be one this adapter made, since its tag is cast to
        // ViewHolder.
        ViewHolder holder = convertView == null
                ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
        // Set on every bind, because a recycled holder still carries the position it showed last.
        holder.position = position;
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder holder, T item);

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        remove(item);
    }
}
