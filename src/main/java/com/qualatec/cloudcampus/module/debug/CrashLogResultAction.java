package com.qualatec.cloudcampus.module.debug;

import java.util.List;

import rx.functions.Action1;

/**
 * 显示crash日志
 */
public class CrashLogResultAction implements Action1<List<String>> {
    private final RecentLogActivity activity;

    public CrashLogResultAction(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(List<String> logs) {
        activity.dismissProgressDialog();
        activity.mListView.stopRefresh();
        activity.adapter.setData(logs);
    }
}
