/*
 * Callbacks for comments on an activity feed. Send carries the text, extra args, the reply button,
 * the feed view and the replied comment. Long press carries the comment and its text view.
 */
package com.qualatec.cloudcampus.module.feed.activities.listener;

import android.widget.TextView;

import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.Comment;

/**
 * 活动feed的评论：发送（replyTo为null时评论feed本身）和长按自己的评论
 */
public interface AmusementFeedCommentListener {
    void onCommentSend(String text, Object[] args, TextView replyButton, AmusementFeedView feedView, Comment replyTo);

    void onCommentLongPress(Comment comment, AmusementFeedView feedView, RichTextView commentView);
}
