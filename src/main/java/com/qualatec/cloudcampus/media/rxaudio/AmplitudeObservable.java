/*
 * Emits one amplitude reading every intervalMs. The first value comes only after one interval, and
 * the stream completes on the first tick that finds the recorder stopped.
 */
package com.qualatec.cloudcampus.media.rxaudio;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * 录音时按固定间隔取一次音量，停止录音后结束
 */
public class AmplitudeObservable {

    public static Observable<Integer> observe(final AudioRecorder recorder, long intervalMs) {
        return Observable.interval(intervalMs, TimeUnit.MILLISECONDS)
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {
                        // Checked on every tick, so after stop the next tick ends the stream
                        // without reading the amplitude.
                        return recorder.isRecording();
                    }
                })
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        return recorder.getMaxAmplitude();
                    }
                });
    }
}
