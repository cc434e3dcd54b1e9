package com.qualatec.cloudcampus.event;

public class ConversationEvent {
    /** Conversation that changed: "homework", "schoolNotice", "classNotice". */
    public final String type;

    public ConversationEvent(String type) {
        this.type = type;
    }
}
