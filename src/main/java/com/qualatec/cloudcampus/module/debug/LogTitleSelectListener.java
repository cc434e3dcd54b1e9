/*
 * Fills each popup row with a title string. When a row is picked, it takes that position from
 * activity.titles as the new currentTitle, shows it in the title bar and reloads.
 */
package com.qualatec.cloudcampus.module.debug;

import android.view.View;
import android.widget.AdapterView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

/**
 * 标题弹出列表: 在日志和最近Crash之间切换
 */
public class LogTitleSelectListener implements PopupHelper.OnListItemClickListener<String> {
    private final RecentLogActivity activity;

    public LogTitleSelectListener(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, String item) {
        viewHolder.setText(R.id.work_text, item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.currentTitle = activity.titles.get(position);
        activity.setTitleText(activity.currentTitle);
        // The reload runs last, after currentTitle and the title bar both hold the pick.
        activity.reloadByTitle();
    }
}
