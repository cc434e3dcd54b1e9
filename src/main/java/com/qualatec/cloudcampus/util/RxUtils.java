/*
 * Supplies an RxJava transformer that runs subscription work on the io scheduler and delivers
 * items on the Android main thread, plus a label that says whether the caller is on the main
 * thread.
 */
package com.qualatec.cloudcampus.util;

import android.os.Looper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {
    /**
     * Apply with compose: upstream work runs on Schedulers.io() and observers are called on the
     * main looper.
     */
    public static <T> Observable.Transformer<T, T> applyIoToMainSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return schedule(observable);
            }

            public Observable<T> schedule(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static String currentThreadName() {
        return getThreadName();
    }

    public static String getThreadName(){
        // A thread without a Looper gets null from myLooper, which never equals the main looper,
        // so it reports "OtherThread".
        return Looper.myLooper() == Looper.getMainLooper() ? "mainThread" : "OtherThread";
    }


}
