/*
 * Event carrying one string, type, fixed at construction.
 */
package com.qualatec.cloudcampus.event;

public class ChatMessageEvent {
    public final String type;

    public ChatMessageEvent(String type) {
        this.type = type;
    }
}
