/*
 * Success handler of a log read: closes the progress dialog, ends the refresh animation and hands
 * the entries to the activity's adapter through setData.
 */
package com.qualatec.cloudcampus.module.debug;

import java.util.List;

import rx.functions.Action1;

/**
 * 显示本地日志
 */
public class LocalLogResultAction implements Action1<List<String>> {
    private final RecentLogActivity activity;

    public LocalLogResultAction(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(List<String> logs) {
        activity.dismissProgressDialog();
        activity.mListView.stopRefresh();
        activity.adapter.setData(logs);
    }
}
