/*
 * Wraps log text that has already been read: on subscribe it emits the activity's split of that
 * text as one list and completes. The text is fixed at construction.
 */
package com.qualatec.cloudcampus.module.debug;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 把读到的本地日志拆成条目, 最新的在前
 */
public class LocalLogOnSubscribe implements Observable.OnSubscribe<List<String>> {
    private final RecentLogActivity activity;
    private final String logs;

    public LocalLogOnSubscribe(RecentLogActivity activity, String logs) {
        this.activity = activity;
        this.logs = logs;
    }

    @Override
    public void call(Subscriber<? super List<String>> subscriber) {
        subscriber.onNext(activity.splitLogs(logs));
        subscriber.onCompleted();
    }
}
