/*
 * Holds one RecyclerView row and caches its child views by id, so a child that was found is looked
 * up with findViewById only once per holder. Every setter reads its child through that cache and
 * returns the holder, so calls can be chained. The four position getters all return the same
 * package-private itemPosition, and getConvertView, getRootView and getItemView all return the
 * row's root view.
 */
package com.qualatec.cloudcampus.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerAdapter的ViewHolder, 缓存item中的View
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child views keyed by view id; an id whose lookup found nothing stores null and is looked up
     * again on the next call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /** Index of the bound item in the adapter's data (header rows not counted). */
    int itemPosition;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public <V extends View> V findView(int viewId) {
        return getView(viewId);
    }

    public View getConvertView() {
        return itemView;
    }

    public View getRootView() {
        return itemView;
    }

    public View getItemView() {
        return itemView;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public int getItemIndex() {
        return itemPosition;
    }

    public int getLastPosition() {
        return itemPosition;
    }

    public int getFirstVisiblePosition() {
        return itemPosition;
    }

    public int getViewType() {
        return getItemViewType();
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public RecyclerViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        view.setTextColor(view.getResources().getColor(colorRes));
        return this;
    }

    public RecyclerViewHolder setVisible(int viewId, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view also gives up its space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RecyclerViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
