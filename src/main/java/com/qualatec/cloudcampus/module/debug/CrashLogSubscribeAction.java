package com.qualatec.cloudcampus.module.debug;

import com.qualatec.cloudcampus.R;

import rx.functions.Action0;

/**
 * 开始读取crash日志
 */
public class CrashLogSubscribeAction implements Action0 {
    private final RecentLogActivity activity;

    public CrashLogSubscribeAction(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call() {
        activity.showProgressDialog(R.string.loading);
    }
}
