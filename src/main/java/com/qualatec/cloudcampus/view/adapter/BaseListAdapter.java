/*
 * Lets a list show two kinds of rows. Positions listed in sectionPositions use the section layout
 * and all others use the item layout, and the subclass binds both in convert. As a scroll
 * listener, it asks a PinnedHeaderListView to reposition its pinned header for the first visible
 * row; other list types are ignored.
 */
package com.qualatec.cloudcampus.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qualatec.cloudcampus.view.listfilter.PinnedHeaderListView;

import java.util.List;

/**
 * 分段列表适配器 (PinnedHeaderListView): sectionPositions 中的位置是分段标题行 (view type 1),
 * 其余是普通行 (view type 0). 作为滚动监听时更新固定在顶部的标题.
 */
public abstract class BaseListAdapter<T> extends BaseListAdapter2<T> implements AbsListView.OnScrollListener {
    /**
     * Held by reference, so the caller's changes to this list alter row types on the next layout.
     */
    private final List<Integer> sectionPositions;

    public BaseListAdapter(Context context, List<T> items, List<Integer> sectionPositions) {
        super(context, 0, items);
        this.sectionPositions = sectionPositions;
    }

    protected abstract int getItemLayout();

    protected abstract int getSectionLayout();

    /**
     * Position of the section row that the row at position belongs to.
     */
    protected abstract int getSectionPosition(int position);

    /**
     * Fills the pinned header for the row at position.
     */
    public abstract void bindSectionTitle(View header, int position);

    @Override
    public int getViewTypeCount() {
        // Two types make ListView recycle section rows only into section rows, so a convertView
        // always comes from the same layout as the row being bound.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Must be set before super.getView, where a new holder inflates layoutId; a recycled view
        // keeps the layout it was inflated with.
        layoutId = getItemViewType(position) == 0 ? getItemLayout() : getSectionLayout();
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
