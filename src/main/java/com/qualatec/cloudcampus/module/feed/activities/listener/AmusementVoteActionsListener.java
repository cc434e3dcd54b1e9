/*
 * Callbacks for a voting feed. onVote gets the vote button and the count text to update, and
 * submitFeed gets a bean to send again.
 */
package com.qualatec.cloudcampus.module.feed.activities.listener;

import android.widget.TextView;

import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;

/**
 * 投票活动feed的操作：投票、重发
 */
public interface AmusementVoteActionsListener {
    void onVote(TextView voteButton, TextView votesText, AmusementFeedView feedView);

    void submitFeed(AmusementFeedBean feedBean);
}
