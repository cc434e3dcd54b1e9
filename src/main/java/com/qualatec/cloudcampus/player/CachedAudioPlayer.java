/*
 * Plays audio for list rows through one shared MediaPlayer, tracks the playing row by a position
 * the caller supplies, and reports start and stop to PlaybackCallback listeners. play() always
 * stops what is playing and, unless the same URL was playing, prepares the new one.
 * prepareSource() uses a file from the DiskLruCache audio cache, or streams the URL while
 * downloading it into that cache for later plays. resetState() is the single stop path: it resets
 * the player, clears currentUrl and playingPosition, sends onStop to each registered callback and
 * drops them; a SoundPool chime plays when a clip ends.
 */
package com.qualatec.cloudcampus.player;

import logging.core.Logger;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.android.volley.Response;
import com.google.common.collect.Lists;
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
import java.util.List;

public class CachedAudioPlayer {
    private static final String TAG = CachedAudioPlayer.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private String currentUrl = "";
    /**
     * Filled in onPrepared and emptied by each resetState; play() always resets before preparing,
     * so this holds the callback of the clip being played.
     */
    private List<PlaybackCallback> listeners = Lists.newArrayList(); //当前对应的回调列表
    private static CachedAudioPlayer instance = null; //只能是单例
    /**
     * Row position the caller gave for the clip now playing; -1 when nothing plays.
     */
    private int playingPosition = -1;
    /**
     * Set by isCached as a side effect and read by prepareSource right after a true result; it has
     * no meaning otherwise.
     */
    private String cachedPath;
    private SoundPool soundPool;
    private int completeSoundId;


    private CachedAudioPlayer() {
        mediaPlayer = null;
        initPlayer();
    }

    /**
     * Creates the shared instance on the first call.
     */
    public static CachedAudioPlayer getInstance() {
        if (null == instance) {
            instance = new CachedAudioPlayer();
        }
        return instance;
    }

    /**
     * Builds both players only while mediaPlayer is null; release() clears it and the next play()
     * rebuilds them.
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

    private void addListener(PlaybackCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Lets a row being bound catch up with playback: while position 3 plays, binding row 3 gets
     * onStart and other rows get nothing. Negative positions never match, so an idle player with
     * playingPosition -1 notifies no one.
     */
    public void notifyIfCurrent(PlaybackCallback listener, int position) {
        if (position >= 0 && playingPosition == position) {
            listener.onStart();
        }
    }

    /**
     * Works as a toggle: the same URL while playing only stops it, while the same URL when not
     * playing, or any other URL, stops the current clip and starts the new one from the beginning.
     * An empty URL just stops playback.
     */
    public void play(final PlaybackCallback callback, final String url, final int position) {
        initPlayer();
        if (StringUtils.isNotEmpty(url)) {
            if (url.equals(currentUrl)) {
                if (mediaPlayer.isPlaying()) {
                    resetState();
                } else {
                    resetState();
                    startPlayback(url, callback, position);
                }
            } else {
                resetState();
                startPlayback(url, callback, position);
            }
        } else {
            resetState();
        }
    }

    private void startPlayback(final String url, final PlaybackCallback callback, final int position) {
        try {
            // setDataSource works here because play() called resetState just before, which puts
            // the player back in its idle state.
            mediaPlayer.setDataSource(prepareSource(url));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The callback is registered and told onStart only once the clip is ready, so
                    // a clip that fails to prepare never reports a start.
                    currentUrl = url;
                    addListener(callback);
                    callback.onStart();
                    playingPosition = position;
                    mp.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion goes through resetState, so the callback gets onStop and the
                    // player is idle for the next play().
                    resetState();
                    // Left and right volume 1, priority 1, no loop, normal rate.
                    soundPool.play(completeSoundId, 1, 1, 1, 0, 1);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    resetState();
                    // Returning true marks the error as handled, so the completion listener and
                    // its chime are skipped.
                    return true;
                }
            });
        } catch (Exception e) {
            resetState();
        }
    }

    /**
     * 重置状态为停止播放
     */
    private void resetState() {
        // Resets the player before notifying and clears the list afterwards, so each registered
        // callback gets one onStop per start.
        mediaPlayer.reset();
        currentUrl = "";
        playingPosition = -1;
        for (PlaybackCallback listener : listeners) {
            listener.onStop();
        }
        listeners.clear();
    }

    /**
     * 已缓存则返回本地路径，否则开始下载到缓存并返回原地址
     */
    private String prepareSource(final String url) {
        boolean hasCached = isCached(url);
        if (hasCached) {
            return cachedPath;
        } else {
            // On a cache miss the download runs in the background and this call returns the remote
            // URL at once, so this playback streams while the bytes are saved for a later play.
            final String sourceUrl = url;
            NetworkManager.getInstance().addRequest(new ByteArrayRequest(url, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    saveToCache(response);
                }

                private void saveToCache(byte[] data) {
                    OutputStream outputStream = null;
                    try {
                        if (data != null) {
                            // The key is the URL hashed by PasswordHasher and lower-cased,
                            // matching isCached; entries go to the audio cache, not the voice
                            // cache AudioManager uses.
                            DiskLruCache.Editor editor = FileUtils.getAudioCache().edit(
                                    PasswordHasher.hash(sourceUrl).toLowerCase());
                            outputStream = editor.newOutputStream(0);
                            outputStream.write(data);
                            // Commit and flush make the entry visible to isCached; nothing is
                            // played from this callback.
                            editor.commit();
                            FileUtils.getAudioCache().flush();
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
            return url;
        }
    }

    private boolean isCached(String url) {
        // A readable snapshot means the entry exists; it is closed at once, and the file for value
        // index 0 (directory, '/', key, '.0') is stored in cachedPath. Read errors count as not
        // cached.
        String key = PasswordHasher.hash(url).toLowerCase();
        try {
            DiskLruCache.Snapshot snapshot = FileUtils.getAudioCache().get(key);
            if (null != snapshot) {
                snapshot.close();
                StringBuilder cacheFileName = new StringBuilder();
                cacheFileName.append(FileUtils.getAudioCache().getDirectory().getAbsolutePath());
                cacheFileName.append("/");
                cacheFileName.append(key);
                cacheFileName.append(".0");
                cachedPath = cacheFileName.toString();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives start and stop notices for one play() request: onStart after preparation, onStop
     * from any reset.
     */
    public interface PlaybackCallback {
        void onStart();

        void onStop();
    }

    /**
     * Stops playback, notifies and drops listeners, then frees both players; the next play()
     * rebuilds them through initPlayer.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            resetState();
            mediaPlayer.release();
            mediaPlayer = null;
            soundPool.stop(completeSoundId);
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Needs a live player: after release() mediaPlayer is null until play() runs again, and the
     * same holds for getCurrentPosition.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }
}
