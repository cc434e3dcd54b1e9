/*
 * Event carrying one final flag, refresh, fixed at construction.
 */
package com.qualatec.cloudcampus.event;

public class FeedTabEvent {
    public final boolean refresh;

    public FeedTabEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
