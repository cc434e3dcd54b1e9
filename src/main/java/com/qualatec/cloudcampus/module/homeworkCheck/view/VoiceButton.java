/*
 * ImageView that plays a voice clip through the shared CachedAudioPlayer when clicked. It runs its
 * frame animation while the player reports playback and stops it on stop. play sets the URL and
 * tag that onClick later passes to the player.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import logging.core.Logger;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.player.CachedAudioPlayer;

public class VoiceButton extends ImageView implements View.OnClickListener, CachedAudioPlayer.PlaybackCallback {

    public VoiceButton(Context context) {
        super(context);
        setup();
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // 布局未给出帧动画时，用播放图标做一个单帧动画
        if (!(getDrawable() instanceof AnimationDrawable)) {
            AnimationDrawable frames = new AnimationDrawable();
            frames.addFrame(getResources().getDrawable(R.drawable.ic_record_play), 300);
            setImageDrawable(frames);
        }
        // measure(0, 0) gives a height before layout, so the icon can be placed 10 px from the
        // left and centred vertically. A measured height of 60 with a 40 px drawable gives a shift
        // of (10, 10).
        measure(0, 0);
        Matrix matrix = new Matrix();
        matrix.postTranslate(10, (getMeasuredHeight() - getDrawable().getIntrinsicHeight()) / 2);
        setImageMatrix(matrix);
        setOnClickListener(this);

        onStop();
    }

    private String playUrl;
    public void setPlayUrl(String url) {
        playUrl = url;

        // Changing the URL stops the animation, so a reused button does not keep animating for an
        // earlier clip.
        onStop();
    }

    private int playTag = -1;
    public void play(String url, int tag) {
        setPlayUrl(url);
        Logger.debug("setPlayUrl:" + url + ",tag:" + tag);
        playTag = tag;
        CachedAudioPlayer.getInstance().notifyIfCurrent(this, tag);
    }

    @Override
    public void onClick(View v) {
        CachedAudioPlayer.getInstance().play(this, playUrl, playTag);
    }

    @Override
    public void onStart() {
        ((AnimationDrawable) getDrawable()).start();
    }

    @Override
    public void onStop() {
        ((AnimationDrawable) getDrawable()).stop();
    }
}
