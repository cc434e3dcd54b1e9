/*
 * Reads the whole log through Logger and splits it with the activity's splitLogs. It keeps only
 * the entries that contain a stack-trace frame line, the mark of an exception.
 */
package com.qualatec.cloudcampus.module.debug;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 读取最近的crash: 日志里带异常堆栈的条目, 最新的在前
 */
public class CrashLogOnSubscribe implements Observable.OnSubscribe<List<String>> {
    // A line of a stack trace as Log.getStackTraceString writes it.
    private static final String STACK_FRAME = "\n\tat ";

    private final RecentLogActivity activity;

    public CrashLogOnSubscribe(RecentLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Subscriber<? super List<String>> subscriber) {
        List<String> crashes = new ArrayList<>();
        String logs = Logger.readLogs();
        if (logs != null) {
            for (String log : activity.splitLogs(logs)) {
                if (log.contains(STACK_FRAME)) {
                    crashes.add(log);
                }
            }
        }
        // Emits once and completes; with no logs or no stack traces the list is simply empty.
        subscriber.onNext(crashes);
        subscriber.onCompleted();
    }
}
