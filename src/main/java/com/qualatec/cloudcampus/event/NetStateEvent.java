/*
 * Event carrying one final flag, connected, fixed at construction.
 */
package com.qualatec.cloudcampus.event;

public class NetStateEvent {
    public final boolean connected;

    public NetStateEvent(boolean connected) {
        this.connected = connected;
    }
}
