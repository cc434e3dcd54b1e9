package com.qualatec.cloudcampus.module.feed.activities.listener;

import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;

/**
 * 重发即重新提交投稿
 */
public interface AmusementVoteFeedActionsListener extends AmusementVoteActionsListener {
    void submitFeed(AmusementFeedBean feedBean);

    @Override
    default void onRetry(AmusementFeedBean feedBean) {
        submitFeed(feedBean);
    }
}
