/*
 * Callbacks an AmusementFeedView raises for a normal activity feed. Like and collect pass the
 * tapped button, delete passes the view, and retry passes a locally queued bean.
 */
package com.qualatec.cloudcampus.module.feed.activities.listener;

import android.widget.TextView;

import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;

/**
 * 普通活动feed的操作：点赞、收藏、删除、重发
 */
public interface AmusementFeedActionsListener {
    void onLike(TextView likeButton, AmusementFeedView feedView);

    void onCollect(TextView collectButton, AmusementFeedView feedView);

    void onDelete(AmusementFeedView feedView);

    void onRetry(AmusementFeedBean feedBean);
}
