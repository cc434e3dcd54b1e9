package com.qualatec.cloudcampus.event;

import com.easemob.chat.EMMessage;

public class ChatRefreshEvent {
    /** The message received, or null when only the counts changed. */
    public final EMMessage message;

    public ChatRefreshEvent() {
        this(null);
    }

    public ChatRefreshEvent(EMMessage message) {
        this.message = message;
    }
}
