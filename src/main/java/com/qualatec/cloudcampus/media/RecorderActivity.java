/*
 * Records microphone audio into AMR files in segments. Each pause or stop finishes the current
 * file on a single recorder thread and queues it, and two or more queued files are concatenated
 * into one new file. The timer adds the recorder's progress to the seconds of earlier segments,
 * pulses from 295 seconds and stops at 300. After stop, the merged file goes to the
 * PlayProgressBar, and confirm returns its path and length as the result. Test-listening mode
 * opens straight in playback for a given file. A screen wake lock is held while recording.
 */
package com.qualatec.cloudcampus.media;

import logging.core.Logger;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.media.rxaudio.AmplitudeObservable;
import com.qualatec.cloudcampus.media.rxaudio.AudioRecorder;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 实时录音的界面
 */
public class RecorderActivity extends TitleBarActivity implements AudioRecorder.RecorderListener {

    /**
     * The first two keys carry the result back; the last three are read from the starting intent
     * in onInitData.
     */
    public static final String EXTRA_RECORD_FILE_PATH = "Recorder_File_Path";
    public static final String EXTRA_RECORD_TIME = "Recorder_Time";
    public static final String EXTRA_TEST_LISTENING = "Test_Listening";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_AUDIO_TIME = "audio_time";

    /**
     * state drives both the click handling and updateViewsForState; record taps are ignored in
     * STATE_PLAYBACK.
     */
    private static final int STATE_IDLE = 1;// 闲置状态
    private static final int STATE_RECORDING = 2;   //录制中
    private static final int STATE_PAUSED = 3;    //暂停录制
    private static final int STATE_PLAYBACK = 4;    //播放
    private static final int STATE_DONE = 5;
    /**
     * 300 seconds; the warning pulse starts ANIMATION_REPEAT_COUNT seconds earlier, at 295.
     */
    private static final int MAX_DURATION_SECONDS = 5 * 60;// 最大录音时长
    private static final int ANIMATION_REPEAT_COUNT = 5; //录音将达上限,动画闪烁次数
    private static final int TIME_UNSET = 0;    //闲置时间

    public static final String TAG = RecorderActivity.class.getSimpleName();
    /**
     * One thread for the recorder's steps, so a stop and the next start run in the order tapped.
     */
    private static final Scheduler RECORDER_THREAD = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Not reference counted (see onInitView), so the extra acquire in each restart and start is
     * undone by one release.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * The file to hand back; after a merge it points at the merged file. While it is non-null,
     * leaving asks for confirmation.
     */
    private File recordFile;  //当前录音文件
    private ScaleAnimation pulseAnimation;
    private AudioRecorder recorder; //Api wrapper
    private int state = STATE_IDLE;  //当前录音状态
    private Subscription subscription;  //Rx
    /**
     * Finished segments waiting to be merged; after each finishRecording it normally holds a
     * single file.
     */
    private Queue<File> segmentQueue = new LinkedList<>(); //记录队列
    /**
     * Seconds recorded in earlier segments, added to the live progress for the timer.
     */
    private int accumulatedTime = TIME_UNSET;   //累计录音时长
    private boolean testListening = false;  //是否是试听
    private String playFilePath;
    /**
     * Total seconds last shown on the timer; given to the play bar as the clip length, then reset.
     */
    private int currentTime = TIME_UNSET;

    @OnClick(R.id.record_time)
    public void onClickRecord() {
        // Taps come from the timer view; during recording a tap pauses, otherwise it starts or
        // resumes.
        if (state == STATE_IDLE || state == STATE_PAUSED) {
            startRecording();
        } else if (state == STATE_RECORDING) {
            pauseRecording();
        }
    }

    @OnClick(R.id.record_done)
    public void onClickStop() {
        stopRecording();
    }

    @OnClick(R.id.record_reset)
    public void restartRecord() {
        // Queued segments are dropped and state goes back to idle, where updateViewsForState also
        // zeroes accumulatedTime.
        segmentQueue.clear();
        mBtnPlay.stopPlay();
        state = STATE_IDLE;
        updateViewsForState();
        wakeLock.acquire();
    }

    /**
     * Every start, including a resume, records into a new file. prepare and start run on the
     * recorder's thread. Amplitude is sampled every 500 ms and drives the timer on the main thread.
     */
    private void startRecording() {
        wakeLock.acquire();
        // State and views change before the recorder work starts, so the screen shows recording at
        // once.
        state = STATE_RECORDING;
        updateViewsForState();
        subscription = Observable.just(true)
                .subscribeOn(RECORDER_THREAD)
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // recordFile is set on the recorder thread, where finishRecording later
                        // queues it.
                        recordFile = createRecordFile();
                        Logger.debug("to prepare record at:" + recordFile.getName());
                        return recorder.prepare(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.AMR_NB,
                                MediaRecorder.AudioEncoder.AMR_NB, recordFile);
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // A false from prepare becomes an error, so the error handler runs instead
                        // of start.
                        if (!aBoolean) {
                            throw new IllegalStateException("prepare failed");
                        }
                        return recorder.start();
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Boolean aBoolean) {
                        return AmplitudeObservable.observe(recorder, 500L);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer amplitude) {
                        updateViewsForState();
                        final int progress = recorder.getProgress();
                        Logger.debug("amplitude1: " + amplitude + ", progress: " + progress);
                        // Example: 120 seconds from earlier segments plus progress 30 shows 02:30.
                        int time = progress + accumulatedTime;
                        currentTime = time;
                        Logger.debug("amplitude: " + amplitude + ", progress: " + time);
                        if (time >= MAX_DURATION_SECONDS - ANIMATION_REPEAT_COUNT) {
                            // The pulse starts at exactly 295 and is restarted on later samples
                            // once a run has ended; one run lasts about six seconds (1 s, repeated
                            // 5 times).
                            if (time == MAX_DURATION_SECONDS - ANIMATION_REPEAT_COUNT || pulseAnimation.hasEnded()) {
                                mTimeView.setTextColor(getResources().getColor(R.color.record_red));
                                mTimeView.startAnimation(pulseAnimation);
                            }

                            mTimeView.setText(String.format(Locale.CHINA, "%02d:%02d", time / 60, time % 60));
                            // Stops once a sample reaches or passes 300.
                            if (time >= MAX_DURATION_SECONDS) {
                                stopRecording();
                            }
                        } else {
                            mTimeView.setText(String.format(Locale.CHINA, "%02d:%02d", time / 60, time % 60));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        recorder.stop();
                        mTimeView.clearAnimation();
                        // After a failure, state returns to paused if earlier segments are queued,
                        // so they can still be resumed or finished; otherwise it returns to idle.
                        state = segmentQueue.isEmpty() ? STATE_IDLE : STATE_PAUSED;
                        updateViewsForState();
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
    }

    private File createRecordFile() {
        // Names each file by System.nanoTime under the audio directory, so successive segments and
        // merges get different names.
        return new File(FileUtils.getDirPath("audio") + File.separator + System.nanoTime() + ".amr");
    }

    /**
     * state is set before finishRecording because it reads state to decide whether to add this
     * segment's time.
     */
    private void pauseRecording() {
        Logger.debug("pauseRecord");
        mTimeView.clearAnimation();
        state = STATE_PAUSED;
        finishRecording(false);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void stopRecording() {
        mTimeView.clearAnimation();
        // Unlike pause, this also clears the red warning color. STATE_PLAYBACK makes
        // finishRecording reset the time and pass the file to the player.
        mTimeView.setTextColor(getResources().getColor(R.color.black));
        state = STATE_PLAYBACK;
        finishRecording(true);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 停止录音
     *
     * @param playAfter 是否在停止后把录音交给播放控件
     */
    private void finishRecording(final boolean playAfter) {
        // Ending the amplitude stream first stops further timer updates and a second automatic
        // stopRecording.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        Logger.debug("to play audio_record_end");
        // state is captured here on the main thread because the map below runs later on the
        // recorder thread.
        final int stopState = state;
        Observable.just(true)
                .subscribeOn(RECORDER_THREAD)
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // A negative result means stop failed: nothing is queued and false is
                        // emitted.
                        final int timeSpent = recorder.stop();
                        if (timeSpent >= 0) {
                            if (stopState == STATE_PAUSED) {
                                // Example: 40 earlier seconds plus a 25 second segment give 65 for
                                // the next resume.
                                accumulatedTime += timeSpent;
                            } else if (stopState == STATE_PLAYBACK) {
                                // On stop the total stays in currentTime for the player, so the
                                // count starts over.
                                accumulatedTime = TIME_UNSET;
                            }
                            segmentQueue.offer(recordFile);
                            mergeSegments();
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RecorderActivity.this.<Boolean>bindToLifecycle())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        updateViewsForState();
                        // Only a stop hands the merged file to the player, with autoPlay; the poll
                        // empties the queue.
                        if (playAfter && !segmentQueue.isEmpty()) {
                            mBtnPlay.setSource(segmentQueue.poll().getAbsolutePath(), true);
                            // If no sample gave a positive total, currentTime is 0; it is raised
                            // to 1 so the player shows 1''.
                            if (currentTime == 0) {
                                currentTime = 1;
                            }
                            mBtnPlay.setDuring(currentTime);
                            currentTime = TIME_UNSET;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void mergeSegments() {
        // Merges only when two or more files are queued; one file is already the whole recording.
        if (!segmentQueue.isEmpty() && segmentQueue.size() > 1) {
            final File dest = createRecordFile();
            if (!dest.exists()) {
                try {
                    dest.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(dest);
                FileInputStream entry;
                // size is read once because polling shrinks the queue. Every queued file is polled
                // even if reading it fails, so a bad segment is left out.
                final int size = segmentQueue.size();
                for (int i = 0; i < size; i++) {
                    File src = segmentQueue.poll();
                    try {
                        entry = new FileInputStream(src);
                        byte[] bf = new byte[entry.available()];
                        int len;
                        if (i == 0) {
                            //第一个文件完全输入
                            while ((len = entry.read(bf)) > 0) {
                                outputStream.write(bf, 0, len);
                            }
                        } else {
                            //其他的Amr去掉header
                            int skip = 6;
                            while ((len = entry.read(bf)) > 0) {
                                int off = Math.min(skip, len);
                                outputStream.write(bf, off, len - off);
                                skip -= off;
                            }
                        }

                        outputStream.flush();
                        entry.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug("merge to file:" + dest.getAbsolutePath());
                // The merged file is queued alone and becomes recordFile, so the result and the
                // player use it.
                segmentQueue.offer(dest);
                recordFile = dest;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Logger.debug("not need merge");
        }
    }

    @Override
    public void onRightClick(View view) {
        // Returns the recorded file while in playback; in test-listening mode it returns the path
        // it was given. Otherwise the tap does nothing.
        if (state == STATE_PLAYBACK && recordFile != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRA_RECORD_FILE_PATH, recordFile.getAbsolutePath());
            returnIntent.putExtra(EXTRA_RECORD_TIME, mBtnPlay.getDuring());
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (testListening) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRA_RECORD_FILE_PATH, playFilePath);
            returnIntent.putExtra(EXTRA_RECORD_TIME, mBtnPlay.getDuring());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void updateViewsForState() {
        switch (state) {
            case STATE_IDLE:
                mRootRecordView.setVisibility(View.VISIBLE);
                mBtnStart.setImageResource(R.drawable.ic_record_start);
                mBtnDone.setVisibility(View.GONE);
                mRootPlayView.setVisibility(View.INVISIBLE);
                clickableRightText(false);
                // Idle also zeroes the seconds from earlier segments, so the next start counts
                // from zero.
                accumulatedTime = 0;
                mTimeView.setText(R.string.time_init);
                break;
            case STATE_RECORDING:
                // Recording and paused only swap the start icon and show the done button; the
                // record and play panels stay as they are.
                mBtnStart.setImageResource(R.drawable.ic_record_resume);
                mBtnDone.setVisibility(View.VISIBLE);
                break;
            case STATE_PAUSED:
                mBtnStart.setImageResource(R.drawable.ic_record_start);
                mBtnDone.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAYBACK:
                mRootRecordView.setVisibility(View.INVISIBLE);
                mRootPlayView.setVisibility(View.VISIBLE);
                clickableRightText(true);
                break;
        }
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        testListening = getIntent().getBooleanExtra(EXTRA_TEST_LISTENING, false);
        // Test-listening opens in playback with the given file and length, skipping recording.
        if (testListening) {
            state = STATE_PLAYBACK;
            playFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
            mBtnPlay.setSource(playFilePath, true);
            mBtnPlay.setDuring(getIntent().getIntExtra(EXTRA_AUDIO_TIME, TIME_UNSET));
        }

        // The shared AudioRecorder reports errors to this activity until onDestroy clears the
        // listener.
        recorder = AudioRecorder.getInstance();
        recorder.setListener(this);
    }

    @Override
    public void onRecordError(@AudioRecorder.Error int errorCode) {
        Logger.error("Error code: " + errorCode);
        // Only code 2 is handled: besides the toast, recordFile is cleared so leaving no longer
        // asks for confirmation.
        if (errorCode == 2) {
            ToastUtil.show("请检查是否有录音权限,前往设置获取录音权限。");
            recordFile = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlay also releases the shared AudioManager.
        mBtnPlay.stopPlay();
        recorder.setListener(null);
        recorder = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        powerManager = null;
    }

    @Override
    public void onLeftClick(View view) {
        exitWithConfirm();
    }

    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }

    @Override
    public boolean canSwipeBack() {
        // Swipe-back is off so swiping cannot skip the confirmation dialog.
        return false;
    }

    private void exitWithConfirm() {
        if (recordFile != null) {
            DialogUtil.showConfirmDialog(RecorderActivity.this, "还有未保存的录音，确认退出？", new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    // Confirming ends the amplitude stream and, if still recording, stops the
                    // recorder before finishing.
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                        subscription = null;
                    }
                    if (state == STATE_RECORDING) {
                        recorder.stop();
                    }
                    RecorderActivity.this.finish();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            this.finish();
        }
    }

    @Override
    public void onInitView() {
        // Scales the timer text to 120% around its centre over one second, repeated five times.
        pulseAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatCount(ANIMATION_REPEAT_COUNT);
        updateViewsForState();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while held; not reference counted, so any number of acquires is
        // undone by a single release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.setReferenceCounted(false);

    }

    @Override
    public void onInitTitle() {
        setTitleID(R.string.recorder);
        setBackBtn();
        setRightText(R.string.confirm);
        // Confirm stays disabled until a recording reaches playback, except in test-listening
        // mode.
        if (!testListening) {
            clickableRightText(false);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_recorder;
    }

    @Bind(R.id.record_start)
    ImageView mBtnStart;

    @Bind(R.id.record_done)
    TextView mBtnDone;

    @Bind(R.id.root_record)
    View mRootRecordView;

    @Bind(R.id.root_play)
    View mRootPlayView;

    /**
     * Also the record button: onClickRecord is bound to this view's id.
     */
    @Bind(R.id.record_time)
    TextView mTimeView;

    @Bind(R.id.record_hint)
    TextView mHintView;

    /**
     * Plays the finished file; its during value is the length returned as the result.
     */
    @Bind(R.id.record_play)
    PlayProgressBar mBtnPlay;

}
