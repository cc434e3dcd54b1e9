/*
 * Section list activity whose items are SectionData entries flagged as header or not. Its adapter
 * reports TYPE_HEADER or TYPE_ITEM for each position from the activity's items, builds header rows
 * from getHeaderLayoutId and other rows from the item layout, and on bind writes item.header into
 * R.id.header for headers while sending the rest to the subclass convert. Because createAdapter is
 * overridden, the click wiring in the parent's onInitData applies to this adapter.
 */
package com.qualatec.cloudcampus.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.bean.SectionData;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;

import java.util.List;

public abstract class BaseSectionRecyclerActivity<T> extends BaseRecyclerActivity2<SectionData<T>> {
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and convert.
     */
    public static final int TYPE_HEADER = 200;
    public static final int TYPE_ITEM = 201;

    protected RecyclerViewHolder createViewHolder(int layoutId, ViewGroup parent) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public RecyclerAdapter createAdapter() {
        // Replaces the parent's adapter with the section-aware one.
        return new SectionRecyclerAdapter(this, getItemLayoutId(), items);
    }

    /**
     * The header layout must contain a view with id header for this text to be set.
     */
    private void convertHeader(RecyclerViewHolder holder, SectionData<T> item) {
        holder.setText(R.id.header, item.header);
    }

    public int getHeaderLayoutId() {
        return R.layout.widget_pull_to_refresh_section_header;
    }

    /**
     * Called only for rows that are not headers.
     */
    protected abstract void convert(RecyclerViewHolder holder, SectionData<T> item);

    class SectionRecyclerAdapter extends RecyclerAdapter<SectionData<T>> {
        public SectionRecyclerAdapter(Context context, int layoutId, List items) {
            super(context, layoutId, items);
        }

        //区分header和item
        @Override
        protected void convert(RecyclerViewHolder holder, SectionData<T> item) {
            // Dispatch on the holder's view type: TYPE_HEADER binds header text, every other type
            // goes to the subclass.
            switch (holder.getViewType()) {
                case TYPE_HEADER:
                    convertHeader(holder, item);
                    break;
                default:
                    BaseSectionRecyclerActivity.this.convert(holder, item);
                    break;
            }
        }

        //生产header不同的holder和item的holder
        @Override
        public RecyclerViewHolder onCreateViewHolder(int layoutId, ViewGroup parent, int viewType) {
            RecyclerViewHolder holder;
            // Headers ignore layoutId and inflate getHeaderLayoutId; other rows go through
            // createViewHolder, which inflates layoutId without attaching it.
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(getHeaderLayoutId(), parent, false);
                holder = new RecyclerViewHolder(view);
            } else {
                holder = BaseSectionRecyclerActivity.this.createViewHolder(layoutId, parent);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the activity's items list, so positions must match the adapter's data.
            // Example: items of header, row, row give 200, 201, 201.
            return BaseSectionRecyclerActivity.this.items.get(position).isHeader ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public boolean isHeader(int position) {
            // Same lookup as getItemViewType, exposing the header flag through RecyclerAdapter's
            // isHeader.
            return BaseSectionRecyclerActivity.this.items.get(position).isHeader;
        }
    }
}
