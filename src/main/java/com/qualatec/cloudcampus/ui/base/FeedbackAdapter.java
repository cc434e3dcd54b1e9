/*
 * ListView adapter that draws FeedbackItem rows as either normal rows or separators. add appends
 * an item and records its position as a separator, while addAll appends without recording, so
 * those rows render as normal rows. getView inflates the layout for the row's type, caches its two
 * TextViews in a holder stored as the view tag, then sets the text and shows the confirm label
 * only for confirmed normal rows. clear resets items and positions together.
 */
package com.qualatec.cloudcampus.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.notice.FeedbackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FeedbackAdapter extends BaseAdapter {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_OTHER = 2;
    private List<FeedbackItem> items = new ArrayList<FeedbackItem>();
    /**
     * Positions of rows added through add; any position in this set is drawn as a separator.
     */
    private TreeSet<Integer> separatorPositions = new TreeSet<Integer>();
    private LayoutInflater inflater;
    /**
     * When true, a confirmed row's label is set to fixed text; when false the label keeps the text
     * from its layout.
     */
    private boolean showConfirm = false;

    public FeedbackAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public FeedbackAdapter(Context context, boolean showConfirm) {
        inflater = LayoutInflater.from(context);
        this.showConfirm = showConfirm;
    }

    public void addAll(List<FeedbackItem> items1) {
        // Positions are not recorded, so these rows are normal. Example: addAll of two items then
        // add(x) marks only position 2.
        items.addAll(items1);
    }

    /**
     * 添加的同时要往separator中添加位置
     *
     * @param item
     */
    public void add(FeedbackItem item) {
        items.add(item);
        // Index of the item just appended; with three items already present this records 3.
        separatorPositions.add(items.size() - 1);
    }

    public void clear() {
        // Both are cleared together so old positions cannot mark rows added later.
        items.clear();
        separatorPositions.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Separator exactly when the position was recorded by add; every other position is normal.
        return separatorPositions.contains(position) ? TYPE_SEPARATOR : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so ListView recycles separator and
        // normal views apart.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return getNoticeItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    public FeedbackItem getNoticeItem(int position) {
        return items.get(position);
    }

    public static class FeedbackViewHolder {
        public TextView text;
        public TextView confirmText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        FeedbackViewHolder holder;
        // A non-null convertView came from the same view type, so its tag already holds a matching
        // holder.
        if (convertView == null) {
            holder = new FeedbackViewHolder();
            switch (type) {
                case TYPE_NORMAL:
                    // Inflated with a null parent, so it is not attached to the list here.
                    convertView = inflater.inflate(R.layout.item_feedback_name, null);
                    holder.text = (TextView) convertView.findViewById(R.id.name_text);
                    holder.confirmText = (TextView) convertView.findViewById(R.id.comfirm_text);
                    break;
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.item_feedback_sep, null);
                    holder.text = (TextView) convertView.findViewById(R.id.sep_text);
                    // The separator layout's sep_text_gone view fills confirmText so the
                    // visibility code below works for both types.
                    holder.confirmText = (TextView) convertView.findViewById(R.id.sep_text_gone);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }
        holder.text.setText(getNoticeItem(position).text);
        // Only confirmed normal rows show the label; separators and unconfirmed rows hide it,
        // which also clears a recycled view that showed it before.
        if (type == TYPE_NORMAL && getNoticeItem(position).confirmed) {
            if (showConfirm) {
                holder.confirmText.setText("确认完成");
            }
            holder.confirmText.setVisibility(View.VISIBLE);
        } else {
            holder.confirmText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
