/*
 * Pull-to-refresh hook for the log list: a refresh calls the activity's reloadByTitle, and
 * load-more is left empty.
 */
package com.qualatec.cloudcampus.module.debug;

import com.qualatec.cloudcampus.view.listview.XListView;

/**
 * 下拉刷新: 重新读取当前标题对应的日志
 */
public class LogListViewListener implements XListView.XListViewListener {
    private final RecentLogActivity activity;

    public LogListViewListener(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadByTitle();
    }

    @Override
    public void onLoadMore() {
    }
}
