/*
 * Base RecyclerView adapter that lays out header views first, then either one empty-view row or
 * one row per data item inflated from layoutId. View types encode the row kind: a distinct
 * negative number per header, TYPE_EMPTY for the empty view and 0 for data, and onCreateViewHolder
 * decodes them back. onBindViewHolder skips negative types, stores the data index on the holder,
 * attaches click listeners and calls convert. add, insert and the header and empty-view methods
 * call notifyDataSetChanged themselves, but the constructor's list is kept as given and returned
 * by getData, so callers that change it directly must notify the adapter.
 */
package com.qualatec.cloudcampus.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用RecyclerView适配器: 头部View在前, 数据为空且设置了空View时显示空View.
 * 子类在convert中绑定每一项.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Integer.MIN_VALUE never collides with a header type, since -1 - position is at least
     * Integer.MIN_VALUE + 1 for any valid position.
     */
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    protected Context context;
    protected int layoutId;
    protected List<T> data;
    private final List<View> headers = new ArrayList<>();
    private View emptyView;
    private boolean itemClickable = true;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public RecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * itemClickable false leaves the rows without click and long-click handling.
     */
    public RecyclerAdapter(Context context, int layoutId, List<T> data, boolean itemClickable) {
        this(context, layoutId, data);
        this.itemClickable = itemClickable;
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers and 5 items give 7 rows; 2 headers, no items and an empty view
        // give 3; without an empty view, 2.
        return headers.size() + (showsEmptyView() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Header 0 gets type -1 and header 1 gets -2, so each header has its own type and
            // onCreateViewHolder recovers the index with -1 - viewType.
            return -1 - position;
        }
        return showsEmptyView() ? TYPE_EMPTY : 0;
    }

    private boolean showsEmptyView() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checked before the negative test because TYPE_EMPTY is negative too and would otherwise
        // be read as a header index.
        if (viewType == TYPE_EMPTY) {
            return new RecyclerViewHolder(emptyView);
        }
        if (viewType < 0) {
            return new RecyclerViewHolder(headers.get(-1 - viewType));
        }
        // Subclasses can override this overload to inflate rows by layout and view type.
        return onCreateViewHolder(layoutId, parent, viewType);
    }

    public RecyclerViewHolder onCreateViewHolder(int layoutId, ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Headers and the empty view, both negative types, have nothing to bind; for the empty
        // view, data.get would fail on the empty list.
        if (holder.getItemViewType() < 0) {
            return;
        }
        // With 2 headers, adapter position 3 is data index 1.
        int index = position - headers.size();
        holder.itemPosition = index;
        if (itemClickable) {
            // Listeners are set again on each bind, so a recycled row reports its current index.
            setClickListeners(holder, index);
        }
        convert(holder, data.get(index));
    }

    private void setClickListeners(RecyclerViewHolder holder, final int index) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHeader receives the data index, not the adapter position.
                if (itemClickListener != null && !isHeader(index)) {
                    itemClickListener.onItemClick(v, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set or the row is a section header, so the
                // long press is not consumed.
                return itemLongClickListener != null && !isHeader(index)
                        && itemLongClickListener.onItemLongClick(v, index);
            }
        });
    }

    /**
     * Binds item to its row; holder.getItemPosition() is its index in the data.
     */
    protected void convert(RecyclerViewHolder holder, T item) {
    }

    /**
     * True for a data row that is a section header; such rows get no item clicks.
     */
    public boolean isHeader(int position) {
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public List<T> getData() {
        return data;
    }

    public List<T> getDataList() {
        return data;
    }

    public T getItem(int position) {
        // position is a data index, which does not count headers.
        return data.get(position);
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void insert(int index, T item) {
        data.add(index, item);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        // Adding the same view a second time is ignored.
        if (!headers.contains(header)) {
            headers.add(header);
            notifyDataSetChanged();
        }
    }

    public void clearHeaderViews() {
        headers.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows emptyView as the only row below the headers while the data is empty.
     */
    public void showEmptyView(boolean show, View emptyView) {
        // Passing show false drops the stored view, so the empty row disappears even while the
        // data is empty.
        this.emptyView = show ? emptyView : null;
        notifyDataSetChanged();
    }

    public void hideEmptyView() {
        showEmptyView(false, null);
    }
}
