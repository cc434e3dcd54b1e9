/*
 * Single callback asking the host to delete the feed shown by this view.
 */
package com.qualatec.cloudcampus.module.feed.activities.listener;

import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;

public interface AmusementVoteDeleteListener {
    void onDelete(AmusementFeedView feedView);
}
