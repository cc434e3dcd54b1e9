/*
 * Event carrying one final flag, reload, fixed at construction.
 */
package com.qualatec.cloudcampus.event;

public class MessageTabEvent {
    public final boolean reload;

    public MessageTabEvent(boolean reload) {
        this.reload = reload;
    }
}
