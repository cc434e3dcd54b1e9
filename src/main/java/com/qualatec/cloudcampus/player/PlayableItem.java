/*
 * Contract for items AudioManager plays: URL, stream-or-cache flag, state callbacks.
 */
package com.qualatec.cloudcampus.player;

public interface PlayableItem {
    void onPlay();

    void onPause();

    void onStop();

    String getUrl();

    boolean getState();
}
