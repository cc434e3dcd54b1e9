/*
 * Event holding one AmusementFeedBean. The constructor keeps the reference it is given rather than
 * a copy.
 */
package com.qualatec.cloudcampus.event;

import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;

public class FeedUpdatedEvent {
    public final AmusementFeedBean feedBean;

    public FeedUpdatedEvent(AmusementFeedBean feedBean) {
        this.feedBean = feedBean;
    }
}
