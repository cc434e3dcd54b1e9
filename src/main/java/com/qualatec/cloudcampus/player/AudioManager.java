/*
 * Plays one audio clip at a time for PlayableItem views through a single lazily created
 * MediaPlayer, with a SoundPool chime when a clip ends. play() decides on each call whether to
 * pause or resume the URL already loaded, stream the URL directly, play a file already in the
 * DiskLruCache voice cache, or download into that cache first and then play. startPlayback()
 * resets the player, records the item in a two-slot queue and wires the prepare, completion and
 * error listeners. refreshStates() and pauseAll() push onPlay or onStop to the queued items, and
 * currentUrl is set only once preparation finishes and is cleared on every reset.
 */
package com.qualatec.cloudcampus.player;

import logging.core.Logger;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.android.volley.Response;
import com.jakewharton.disklrucache.DiskLruCache;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.util.FileUtils;
import com.qualatec.base.util.PasswordHasher;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.business.ByteArrayRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioManager {
    private static final String TAG = AudioManager.class.getSimpleName();

    /**
     * Created by initPlayer and set to null by release(); play() re-runs initPlayer, so a released
     * player is rebuilt on the next play.
     */
    private MediaPlayer mediaPlayer;
    /**
     * URL of the clip that is loaded and prepared; the empty string means nothing is loaded, so no
     * real URL matches it.
     */
    private String currentUrl = "";
    private SoundPool soundPool;
    private static AudioManager instance;
    private int completeSoundId;
    /**
     * Holds at most the two latest played items, because addToQueue drops the oldest before
     * adding; these items get onPlay or onStop from refreshStates and pauseAll.
     */
    private List<PlayableItem> queue = new ArrayList<PlayableItem>(2);
    /**
     * Last position passed to play(), kept in seconds and returned in milliseconds by
     * getPositionMs.
     */
    private int positionSeconds = 0;
    private AudioManager() {
        initPlayer();
    }

    /**
     * Creates the shared instance on the first call; the extra initPlayer does nothing because the
     * constructor already built the player.
     */
    public static AudioManager getInstance() {
        if (null == instance) {
            instance = new AudioManager();
            instance.initPlayer();
        }
        return instance;
    }

    /**
     * Builds both players only while mediaPlayer is null, so repeated calls do nothing until
     * release() clears it; the SoundPool allows one stream on the alarm stream and preloads the
     * completion sound from raw resources.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            /**
             * 仅用于播放播放完毕的声音，非静音物件
             */
            soundPool = new SoundPool(1, android.media.AudioManager.STREAM_ALARM, 0);
            completeSoundId = soundPool.load(MainApplication.getContext(), R.raw.over, 1);
        }
    }

    /**
     * A URL that StringUtils.isEmpty rejects does nothing. getState() true streams the URL
     * directly; false plays from the cache, downloading first when there is no entry. For the URL
     * already loaded, each call flips between pause and resume, so tapping an item twice pauses it
     * and then resumes from the same point.
     */
    public void play(final PlayableItem playable, int positionSeconds) {
        initPlayer();
        final String url = playable.getUrl();
        if (!StringUtils.isEmpty(url)) {
            this.positionSeconds = positionSeconds;
            if (playable.getState()) {
                if (url.equals(currentUrl)) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playable.onPause();
                    } else {
                        mediaPlayer.start();
                        playable.onPlay();
                    }
                } else {
                    startPlayback(playable);
                }
            } else {
                if (isCached(url)) {
                    if (url.equals(currentUrl)) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playable.onPause();
                        } else {
                            mediaPlayer.start();
                            playable.onPlay();
                        }
                    } else {
                        startPlayback(playable);
                    }
                } else {
                    downloadAndPlay(playable);
                }
            }
        }
    }

    /**
     * Reset must come before setDataSource, because MediaPlayer only accepts a data source in its
     * idle state.
     */
    private void startPlayback(final PlayableItem playable) {
        resetPlayer();
        addToQueue(playable);
        try {
            // Streaming items use the URL; the others use the cached file path, which isCached or
            // downloadAndPlay has made sure exists.
            if (playable.getState()) {
                mediaPlayer.setDataSource(playable.getUrl());
            } else {
                mediaPlayer.setDataSource(getCachePath(playable.getUrl()));
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Setting currentUrl here rather than earlier keeps a clip that is still
                    // preparing from matching the pause and resume branch in play().
                    currentUrl = playable.getUrl();
                    mp.start();
                    refreshStates();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing currentUrl on completion makes the next play() of the same item
                    // start over instead of resuming.
                    resetPlayer();
                    // Left and right volume 1, priority 1, no loop, normal rate.
                    soundPool.play(completeSoundId, 1, 1, 1, 0, 1);
                    playable.onStop();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    resetPlayer();
                    playable.onStop();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and no chime plays.
                    return true;
                }
            });
        } catch (Exception e) {
            // Any failure while setting the source or the listeners leaves the player reset and
            // the item told to stop.
            playable.onStop();
            resetPlayer();
        }
    }

    private void resetPlayer() {
        mediaPlayer.reset();
        currentUrl = "";
    }

    /**
     * Fetches the whole clip as bytes through the app's request queue; playback starts only after
     * the bytes are committed to the voice cache, so a null response or a failed write never
     * plays.
     */
    private void downloadAndPlay(final PlayableItem playable) {
        NetworkManager.getInstance().addRequest(new ByteArrayRequest(playable.getUrl(), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                saveToCache(response);
            }

            private void saveToCache(byte[] data) {
                OutputStream outputStream = null;
                try {
                    if (data != null) {
                        // The cache key is the URL hashed by PasswordHasher and lower-cased, the
                        // same key that isCached and getCachePath build.
                        DiskLruCache.Editor editor = FileUtils.getVoiceCache().edit(
                                PasswordHasher.hash(playable.getUrl()).toLowerCase());
                        outputStream = editor.newOutputStream(0);
                        outputStream.write(data);
                        editor.commit();
                        // Flushing writes the cache journal so that later isCached calls see the
                        // new entry.
                        FileUtils.getVoiceCache().flush();
                        startPlayback(playable);
                    }
                } catch (Exception e) {
                    Logger.debug("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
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
            }
        }));
    }

    /**
     * 判断是否已经缓存
     */
    private boolean isCached(String url) {
        // An entry counts as cached only when DiskLruCache returns a readable snapshot, which is
        // closed at once because only its presence matters; a read error counts as not cached,
        // which sends play() to download again.
        boolean result;
        String key = PasswordHasher.hash(url).toLowerCase();
        try {
            DiskLruCache.Snapshot snapshot = FileUtils.getVoiceCache().get(key);
            if (snapshot != null) {
                snapshot.close();
                result = true;
            } else {
                result = false;
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the file DiskLruCache keeps for value index 0 of an entry: the cache directory, '/',
     * the hashed lower-case key, then '.0'.
     */
    private String getCachePath(String url) {
        StringBuilder cacheFileName = new StringBuilder();
        cacheFileName.append(FileUtils.getVoiceCache().getDirectory().getAbsolutePath());
        cacheFileName.append("/");
        cacheFileName.append(PasswordHasher.hash(url).toLowerCase());
        cacheFileName.append(".0");
        return cacheFileName.toString();
    }

    /**
     * Example: with [A, B], playing C removes A and adds C, giving [B, C]; playing B again removes
     * A and does not add B twice, giving [B].
     */
    private void addToQueue(PlayableItem item) {
        if (queue.size() > 1) {
            queue.remove(0);
        }
        if (!queue.contains(item))
            queue.add(item);
    }

    /**
     * Runs after preparation, when currentUrl names the new clip, so the queued item with that URL
     * gets onPlay and the other gets onStop and resets its view.
     */
    private void refreshStates() {
        for (PlayableItem item : queue) {
            if (item.getUrl().equals(currentUrl)) {
                item.onPlay();
            } else {
                item.onStop();
            }
        }
    }

    private void pauseAll() {
        for (PlayableItem item : queue) {
            item.onStop();
        }
    }

    /**
     * Stops playback if needed, tells queued items to stop, frees both players and empties the
     * queue; the next play() rebuilds the players through initPlayer.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            resetPlayer();
            pauseAll();
            mediaPlayer.release();
            mediaPlayer = null;
            soundPool.stop(completeSoundId);
            soundPool.release();
            soundPool = null;
        }

        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Returns -1 after release() instead of touching a null player; otherwise MediaPlayer's
     * duration in milliseconds.
     */
    public int getDuration() {
        return null==mediaPlayer?-1:mediaPlayer.getDuration();
    }

    /**
     * Example: play(item, 90) makes this return 90000.
     */
    public int getPositionMs() {
        return positionSeconds * 1000;
    }

    //返回播放位置（Ms）
    public int getCurrentPosition() {
        return null==mediaPlayer?-1:mediaPlayer.getCurrentPosition();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }
}
