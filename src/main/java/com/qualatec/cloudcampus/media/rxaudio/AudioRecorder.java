/*
 * Each recording runs prepare, then start, then stop, and stop or any failure releases the
 * MediaRecorder. A startTime of 0 is the single marker for "not recording", used by stop,
 * getProgress and isRecording. Failures are logged, passed to the listener with their stage code,
 * and returned as false or -1.
 */
package com.qualatec.cloudcampus.media.rxaudio;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.annotation.IntDef;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import logging.core.Logger;

/**
 * MediaRecorder 的单例封装：一次 prepare/start/stop 录一段，stop 返回这段的秒数。
 */
public class AudioRecorder {

    public static final int ERROR_PREPARE = 1;
    public static final int ERROR_START = 2;
    public static final int ERROR_STOP = 3;

    @IntDef({ERROR_PREPARE, ERROR_START, ERROR_STOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Error {
    }

    public interface RecorderListener {
        void onRecordError(@Error int errorCode);
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AudioRecorder instance;
    private MediaRecorder recorder;
    private RecorderListener listener;
    /**
     * Elapsed-realtime millis when start succeeded; 0 means no recording is running.
     */
    private long startTime;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public synchronized boolean prepare(int source, int format, int encoder, File file) {
        // Any earlier recorder is released first, so calling prepare during a recording discards
        // it without stopping it.
        release();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(source);
            recorder.setOutputFormat(format);
            recorder.setAudioEncoder(encoder);
            // A null file throws here; the general catch turns that into ERROR_PREPARE as well.
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            return true;
        } catch (Exception e) {
            Logger.error("prepare record: " + e.getMessage());
            release();
            notifyError(ERROR_PREPARE);
            return false;
        }
    }

    public synchronized boolean start() {
        // start without a successful prepare returns false and does not notify the listener.
        if (recorder == null) {
            return false;
        }
        try {
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            return true;
        } catch (RuntimeException e) {
            Logger.error("start record: " + e.getMessage());
            release();
            notifyError(ERROR_START);
            return false;
        }
    }

    /** 返回录制的秒数，未在录音或失败时为 -1 */
    public synchronized int stop() {
        // stop without a running recording releases what remains and returns -1 without reporting
        // an error.
        if (recorder == null || startTime == 0) {
            release();
            return -1;
        }
        // Seconds are measured before stopping and truncated, e.g. 2.9 s gives 2.
        int seconds = getProgress();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Logger.error("stop record: " + e.getMessage());
            // A failed stop still releases the recorder below, but reports -1 instead of the
            // measured time.
            seconds = -1;
            notifyError(ERROR_STOP);
        }
        release();
        return seconds;
    }

    /** 当前这段已录制的秒数 */
    public synchronized int getProgress() {
        // Whole seconds by integer division, e.g. 1999 ms gives 1; 0 when not started.
        return startTime == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public synchronized int getMaxAmplitude() {
        try {
            // MediaRecorder reports the peak since the previous call; 0 when no recorder exists or
            // the call throws.
            return recorder == null ? 0 : recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Not synchronized; it only reads the startTime marker.
     */
    public boolean isRecording() {
        return startTime != 0;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        startTime = 0;
    }

    /**
     * The listener runs on the thread whose call failed.
     */
    private void notifyError(int code) {
        if (listener != null) {
            listener.onRecordError(code);
        }
    }
}
