/*
 * A circular play button for one recorded clip: a tap asks the shared AudioManager to play it, and
 * the PlayableItem callbacks onPlay, onPause and onStop switch the icon, background and time
 * label. While playing, ProgressHandler polls AudioManager every 150 ms and sets the ring's
 * percent. setSource loads a path, resets the look and, if the player is already on that path,
 * shows it as playing. setDuring sets the clip length in seconds that is shown when idle.
 */
package com.qualatec.cloudcampus.media;

import logging.core.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.player.AudioManager;
import com.qualatec.cloudcampus.player.PlayableItem;
import com.qualatec.cloudcampus.module.report.StatEvent;

import java.lang.ref.WeakReference;


/**
 * describe:play a record
 */
public class PlayProgressBar extends FrameLayout implements PlayableItem {

    protected View container;
    protected ImageView audioIcon;
    /**
     * Drawable resource ids for the container when idle and when playing; protected so a subclass
     * can swap them before they are used.
     */
    protected int idleBackground;
    protected int playingBackground;
    protected TextView timeText;
    private ImageView playButton;
    private RoundProgressBar progressBar;

    public final static int MSG_PROGRESS = 1;
    private final ProgressHandler handler = new ProgressHandler(this);

    private String path;
    /**
     * Clip length in seconds, as formatTime reads it; passed to AudioManager.play on each tap.
     */
    private int during = 0;
    private boolean autoPlay = false;

    private final static int STATE_PAUSED = 2;
    private boolean playing = false;

    /**
     * Holds the bar through a weak reference, so messages still queued do not keep a detached view
     * reachable.
     */
    private static class ProgressHandler extends Handler {
        WeakReference<PlayProgressBar> barRef;

        public ProgressHandler(PlayProgressBar bar) {
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {

            PlayProgressBar bar = barRef.get();
            if (bar == null)
                return;
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Keeps polling only while the current position has not passed getPositionMs;
                    // the first tick past it ends the loop. Example: 1500 of 6000 gives
                    // (1500/6000)*100 = 25 percent.
                    if (AudioManager.getInstance().getCurrentPosition() <= AudioManager.getInstance().getPositionMs()) {
                        bar.progressBar.setProgress((int) (((float) AudioManager.getInstance().getCurrentPosition()
                                / (float) AudioManager.getInstance().getPositionMs()) * 100));
                        sendEmptyMessageDelayed(MSG_PROGRESS, 150);
                    }
            }
        }
    }

    public PlayProgressBar(Context context) {
        this(context, null);
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.layout_record_play, this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        playButton = (ImageView) view.findViewById(R.id.play);
        progressBar = (RoundProgressBar) view.findViewById(R.id.progress);
        timeText = (TextView) view.findViewById(R.id.count_time);
        container = view.findViewById(R.id.record_play_layout);
        audioIcon = ((ImageView) view.findViewById(R.id.audio));
        idleBackground = R.drawable.selector_circle_gray;
        playingBackground = R.drawable.selector_circle_green;
    }

    public void setSource(String path, boolean autoPlay) {
        Logger.debug(this + ":" + path);
        // Returns before changing anything unless StringUtils.isNotEmpty accepts the path.
        if (!StringUtils.isNotEmpty(path)) {
            return;
        }
        this.path = path;
        this.autoPlay = autoPlay;
        // onStop resets the look first, so onPlay only turns it to playing when AudioManager
        // already holds this path.
        onStop();
        onPlay();
    }

    public void onPlayClicked() {
        Logger.debug("click");
        // The subclass check picks which stat event the tap reports.
        if (this instanceof PlayProgressBarBlack) {
            StatEvent.ACTIVITYDETAIL_SUMMARY_AUDIO_BTN.reportEvent();
        } else {
            StatEvent.VOTEACTIVITYDDETAIL_AUDIOPLAY_BTN.reportEvent();
        }
        AudioManager.getInstance().play(this, during);
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        timeText.setText(formatTime(during));
        timeText.setVisibility(VISIBLE);
        this.during = during;
    }

    /**
     * Turns seconds into minute and second marks: 75 gives 1'15'', and 45 gives 45'' because the
     * minute part is dropped at zero.
     */
    private String formatTime(int during) {
        return new StringBuilder().append(during / 60 > 0 ? during / 60 + "'" : "")
                .append(during % 60).append("''").toString();
    }

    private void startProgressUpdates() {
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    private void stopProgressUpdates() {
        handler.removeMessages(MSG_PROGRESS);
    }

    /**
     * Unlike onStop, this also sets playing to false and releases the shared AudioManager, so it
     * ends playback and not just the look.
     */
    public void stopPlay() {
        Logger.debug("stopPlay");
        playing = false;
        playButton.setImageResource(R.drawable.ic_record_play);
        progressBar.setProgress(0);
        stopProgressUpdates();
        AudioManager.getInstance().release();
    }

    @Override
    public void onPlay() {
        // path must already be set by setSource; only the clip AudioManager is currently on gets
        // the playing look.
        if (path.equals(AudioManager.getInstance().getCurrentUrl())) {
            playButton.setImageResource(R.drawable.ic_record_stop);
            progressBar.setProgress(0);
            timeText.setText("播放中");
            audioIcon.setVisibility(INVISIBLE);
            container.setBackgroundResource(playingBackground);
            startProgressUpdates();
        }
    }

    @Override
    public void onPause() {
        // Leaves the ring at its current percent, where onStop resets it to zero.
        playButton.setImageResource(R.drawable.ic_record_play);
        timeText.setText(formatTime(during));
        audioIcon.setVisibility(VISIBLE);
        container.setBackgroundResource(idleBackground);
        stopProgressUpdates();
    }

    @Override
    public void onStop() {
        playButton.setImageResource(R.drawable.ic_record_play);
        progressBar.setProgress(0);
        timeText.setText(formatTime(during));
        audioIcon.setVisibility(VISIBLE);
        container.setBackgroundResource(idleBackground);
        stopProgressUpdates();
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public boolean getState() {
        return autoPlay;
    }
}
