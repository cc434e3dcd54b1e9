/*
 * Error handler of a log read: closes the progress dialog and stops the list's pull-to-refresh
 * animation before showing a load-error toast.
 */
package com.qualatec.cloudcampus.module.debug;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.ToastUtil;

import rx.functions.Action1;

/**
 * 读取本地日志失败
 */
public class LocalLogErrorAction implements Action1<Throwable> {
    private final RecentLogActivity activity;

    public LocalLogErrorAction(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable throwable) {
        activity.dismissProgressDialog();
        activity.mListView.stopRefresh();
        ToastUtil.show(R.string.load_error);
    }
}
