package com.qualatec.cloudcampus.module.feed.activities.listener;

/**
 * 重发即重新提交投稿
 */
public interface AmusementVoteFeedActionsListener extends AmusementVoteActionsListener {
}
