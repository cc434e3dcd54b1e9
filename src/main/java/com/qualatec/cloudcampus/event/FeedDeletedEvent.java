package com.qualatec.cloudcampus.event;

public class FeedDeletedEvent {
    public final long feedId;
    /** true: every fake (not yet sent) feed is removed instead of feedId. */
    public final boolean allFake;

    public FeedDeletedEvent() {
        this.feedId = 0;
        this.allFake = true;
    }

    public FeedDeletedEvent(long feedId) {
        this.feedId = feedId;
        this.allFake = false;
    }
}
