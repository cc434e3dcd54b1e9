/*
 * Counts failures on a field to choose between a delayed retry and passing the error on.
 */
package com.qualatec.cloudcampus.module.feed.task;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * retryWhen 的重试策略：失败后等待 delayMs 再重试，最多 maxRetries 次，之后把错误传下去。
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final long delayMs;
    private int retryCount;

    public RetryWithDelay(int maxRetries, long delayMs) {
        this.maxRetries = maxRetries;
        this.delayMs = delayMs;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                // Example with maxRetries 3: errors one to three each emit a timer after delayMs,
                // which makes retryWhen resubscribe; the fourth returns the error and ends the
                // stream. retryCount is a field that only grows, so the limit counts all errors
                // this object sees.
                if (++retryCount <= maxRetries) {
                    return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
