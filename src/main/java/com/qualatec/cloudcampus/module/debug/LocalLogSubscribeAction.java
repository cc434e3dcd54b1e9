/*
 * Runs as a read starts and shows the loading progress dialog, which the result and error actions
 * later dismiss.
 */
package com.qualatec.cloudcampus.module.debug;

import com.qualatec.cloudcampus.R;

import rx.functions.Action0;

/**
 * 开始读取本地日志
 */
public class LocalLogSubscribeAction implements Action0 {
    private final RecentLogActivity activity;

    public LocalLogSubscribeAction(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call() {
        activity.showProgressDialog(R.string.loading);
    }
}
