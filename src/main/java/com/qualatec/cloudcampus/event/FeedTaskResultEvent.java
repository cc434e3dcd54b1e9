/*
 * Immutable event bundling a status code, a PostFeedRsp and the FeedTask it concerns. All three
 * are set once by the constructor and never reassigned.
 */
package com.qualatec.cloudcampus.event;

import com.qualatec.cloudcampus.module.feed.task.FeedTask;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;

public class FeedTaskResultEvent {
    /** 1 success, 2 failure, 3 error. */
    public final int status;
    public final PostFeedRsp rsp;
    public final FeedTask task;

    public FeedTaskResultEvent(int status, PostFeedRsp rsp, FeedTask task) {
        this.status = status;
        this.rsp = rsp;
        this.task = task;
    }
}
