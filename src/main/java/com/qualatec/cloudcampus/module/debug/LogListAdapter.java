/*
 * Renders each log entry as one row whose text colour the activity picks from the entry's level.
 * The colouring rule sits in RecentLogActivity.colorForLevel rather than here.
 */
package com.qualatec.cloudcampus.module.debug;

import android.content.Context;
import android.widget.TextView;

import com.qualatec.cloudcampus.view.adapter.FeedListAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.List;

/**
 * 日志列表适配器: 每条日志按级别着色
 */
public class LogListAdapter extends FeedListAdapter<String> {
    private final RecentLogActivity activity;

    public LogListAdapter(Context context, RecentLogActivity activity, int layoutId, List<String> items) {
        super(context, layoutId, items);
        this.activity = activity;
    }

    @Override
    protected void convert(ViewHolder holder, String item) {
        // The row layout's root is the TextView. Each entry starts with its level ("E/tag: ...").
        TextView textView = (TextView) holder.getConvertView();
        textView.setText(item);
        // colorForLevel yields a colour resource id, which getColor turns into the actual colour.
        textView.setTextColor(context.getResources().getColor(activity.colorForLevel(item)));
    }
}
